/*
 * Holds an ordered list of widget renderers and paints them into a new bitmap of the size given to
 * setSize. Visible renderers draw in insertion order, each clipped to its own bounds, so later
 * widgets cover earlier ones and none draws outside its area.
 */
package app.calendar.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.calendar.widget.Renderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetLayer {

    private static final Logger log = LoggerFactory.getLogger(WidgetLayer.class);
    private int width;
    private int height;
    private List widgets = new ArrayList();

    public WidgetLayer() {
    }

    public synchronized Renderer addWidget(Renderer widget) {
        widgets.add(widget);

        return widget;
    }

    public synchronized void removeWidget(Renderer widget) {
        widgets.remove(widget);
    }

    public synchronized Bitmap drawToBitmap() {
        Bitmap bitmap;

        // Until a size is set, no bitmap is made and callers get null.
        if (width == 0 || height == 0)
            return null;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Iterator iterator = widgets.iterator();

        while (iterator.hasNext()) {
            Renderer renderer = (Renderer) iterator.next();

            if (renderer == null) {
                log.debug("null widget item found at {}", getClass());
                continue;
            }

            if (!renderer.isVisible())
                continue;

            // Saving and restoring the canvas keeps one widget's clip from limiting the next
            // widget.
            canvas.save();
            canvas.clipRect(renderer.getBounds());
            renderer.draw(canvas);
            canvas.restore();
        }

        return bitmap;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
