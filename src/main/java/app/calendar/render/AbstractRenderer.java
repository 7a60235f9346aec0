/*
 * Builds one output bitmap from a subclass background, layers of widget renderers and a subclass
 * foreground, drawn in that order. The constructor reads the display density from the render
 * context and passes it to the theme; toPixels scales by the same value. setSize must run with a
 * non-zero width and height before renderBitmap returns anything. setSize passes the size to every
 * layer and then calls onSizeChanged so subclasses can lay out. setSize and renderBitmap are
 * synchronized on the renderer, so a resize cannot interleave with a render.
 */
package app.calendar.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import app.calendar.widget.Renderer;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import jp.ne.tordavel.calpadc.theme.RendererTheme;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRenderer {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private int width;
    private int height;
    private float density;
    private Context context;
    private RenderContext renderContext;
    private DisplayMetrics metrics;
    private List<WidgetLayer> layers = new ArrayList<WidgetLayer>();
    /**
     * Receives every widget added through addWidget and is drawn before the entries of layers.
     */
    private WidgetLayer widgetLayer;

    public AbstractRenderer(RenderContext renderContext) {
        this.renderContext = renderContext;
        context = renderContext.getContext();
        metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        widgetLayer = new WidgetLayer();
        // The theme gets the same density that toPixels uses.
        renderContext.getTheme().setDensity(metrics.density);
    }

    public Renderer addWidget(Renderer renderer) {
        return widgetLayer.addWidget(renderer);
    }

    public void addWidgets(Renderer... renderers) {
        for (Renderer renderer : renderers) {
            // Null entries are skipped, so callers can pass optional widgets that were never
            // created.
            if (renderer != null)
                addWidget(renderer);
        }
    }

    public float toPixels(float f) {
        // Example: 4 at density 2.0 gives 8 pixels.
        return f * density;
    }

    public Context getContext() {
        return context;
    }

    public PrirotorHost getHost() {
        return PrirotorCore.fromContext(context);
    }

    public float getDensity() {
        return density;
    }

    public int getHeight() {
        return height;
    }

    public RectF getBounds() {
        return new RectF(0.0F, 0.0F, width, height);
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    public RendererTheme getTheme() {
        return renderContext.getTheme();
    }

    public int getWidth() {
        return width;
    }

    public void onSizeChanged(int width, int height) {
    }

    protected void onDrawForeground(Canvas canvas) {
    }

    protected void onDrawBackground(Canvas canvas) {
    }

    /**
     * Each element is cast to Renderer, so any other type throws ClassCastException.
     */
    public void removeWidgets(List objects) {
        for (Object obj : objects) {
            widgetLayer.removeWidget((Renderer) obj);
        }
    }

    public Bitmap renderDefault() {
        return renderBitmap(0);
    }

    public synchronized Bitmap renderBitmap(int state) {
        Bitmap bitmap;

        // A zero size means setSize has not yet run with a real size, and callers get null instead
        // of a bitmap.
        if (width == 0 || height == 0) {
            log.warn("Renderer is not ready");
            return null;
        }

        // Each call allocates a new bitmap that the caller owns. Each layer bitmap below is
        // recycled right after it is copied onto this one.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        onDrawBackground(canvas);
        Bitmap widgetBitmap = widgetLayer.drawToBitmap();

        if (widgetBitmap != null) {
            canvas.drawBitmap(widgetBitmap, 0.0F, 0.0F, null);
            widgetBitmap.recycle();
        }

        for (WidgetLayer layer : layers) {
            Bitmap layerBitmap = layer.drawToBitmap();

            if (layerBitmap == null)
                continue;

            canvas.drawBitmap(layerBitmap, 0.0F, 0.0F, null);
            layerBitmap.recycle();
        }

        onDrawForeground(canvas);
        return bitmap;
    }

    /**
     * Final, so the layer sizes and the onSizeChanged callback always stay in step with width and
     * height.
     */
    public final synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        widgetLayer.setSize(width, height);
        for (WidgetLayer layer : layers) {
            layer.setSize(width, height);
        }

        onSizeChanged(width, height);
    }
}
