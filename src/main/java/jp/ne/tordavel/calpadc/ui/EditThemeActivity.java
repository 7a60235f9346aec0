/*
 * Builds an editing screen for a renderer theme chosen by the intent, with one inflated row per
 * EditThemeModel the theme creates. Each row's ThemeRowHolder binds its button by model type: a
 * font size is picked from a fixed list through the core's choice dialog, a colour through
 * ColorPickerDialog, and a check toggles on click, with the label redrawn after each change. Save
 * passes the theme to the core's saveTheme and closes. Reset swaps in a fresh instance of the same
 * theme class, keeps its widget flag and rebuilds the rows.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prirotor.core.CalendarUtils;
import app.prirotor.core.PrirotorHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.PrirotorActivity;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.model.EditThemeModel;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

public class EditThemeActivity extends PrirotorActivity {
    private LinearLayout body;
    /**
     * Edit models for the current theme, replaced on load and on reset. rebuildRows draws one row
     * per entry, in list order.
     */
    private List models = new ArrayList();
    private RendererTheme theme;

    /**
     * Ties one row's button to its model. It is kept as the row view's tag, and font-size rows are
     * reached through it by FontSizeClickListener.
     */
    class ThemeRowHolder {
        EditThemeModel model;
        Button button;

        public ThemeRowHolder(View view, EditThemeModel model) {
            this.model = model;

            TextView labelView = (TextView)view.findViewById(R.id.label);
            labelView.setText(model.getName());
            button = (Button)view.findViewById(R.id.button);

            EditThemeModel.Type type = model.getType();
            switch (type) {
                case FONT_SIZE:
                    bindFontSize();
                    break;
                case COLOR:
                    bindColor();
                    break;
                case CHECK:
                    bindCheck();
                    break;
            }

            // Shows the model's starting value before any click.
            updateLabel();
        }

        private void bindCheck() {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag and relabels the button ON or OFF.
                    boolean newValue = !model.isBooleanProperty();
                    model.setBooleanProperty(newValue);
                    updateLabel();
                }
            });
        }

        private void bindColor() {
            // Colour buttons are enabled only when the core reports itself missing. rebuildRows
            // can disable them again when the core is ready.
            boolean coreMissing = getCoreComponent().isCoreMissing();
            button.setEnabled(coreMissing);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialog.OnColorSelectedListener listener = new ColorPickerDialog.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            model.setIntProperty(color);
                            updateLabel();
                        }
                    };
                    ColorPickerDialog dialog = new ColorPickerDialog(outerActivity(),
                            listener, model.getIntProperty());
                    dialog.show();
                }
            });
        }

        private void bindFontSize() {
            // Fixed choices shown in the dialog. The index picked there maps back into this array
            // in FontSizePickerListener.
            Float[] sizes = { 5.0f, 8.0f, 9.0f, 10.0f, 11.0f, 12.0f, 13.0f, 14.0f, 15.0f, 16.0f,
                    17.0f, 18.0f, 19.0f, 20.0f, 21.0f, 22.0f, 23.0f, 24.0f, 25.0f };
            button.setOnClickListener(new FontSizeClickListener(this, sizes));
        }

        /**
         * Writes the model's value as the button text. A font size prints as a float such as
         * "12.0". A colour prints as upper-case Integer.toHexString, which drops leading zeros, so
         * 0x00112233 reads "112233", and it gets a 32 by 32 swatch. Any exception while reading
         * the model is rethrown with the model in the message.
         */
        public void updateLabel() {
            try {
                switch (model.getType()) {
                    case FONT_SIZE: {
                        button.setText("" + model.getFloatProperty());
                        break;
                    }

                    case COLOR:
                        button.setCompoundDrawables(CalendarUtils.createColorSwatch(model.getIntProperty(),
                                32, 32), null, null, null);
                        button.setText("" + Integer.toHexString(model.getIntProperty()).toUpperCase());
                        break;

                    case CHECK:
                        button.setText(model.isBooleanProperty() ? "ON" : "OFF");
                        break;
                }
            } catch (Exception e) {
                throw new RuntimeException("Assertion failed: "+ model, e);
            }
        }

        /**
         * Lets FontSizeClickListener, a separate class, reach the enclosing activity through a
         * holder.
         */
        final EditThemeActivity outerActivity() {
            return EditThemeActivity.this;
        }
    }

    /**
     * Discards every existing row and rebuilds from models, so holders and listeners from a
     * previous theme are dropped.
     */
    private void rebuildRows() {
        body.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        for (Iterator i = models.iterator(); i.hasNext();) {
            EditThemeModel model = (EditThemeModel)i.next();
            PrirotorHost coreComponentWrapper = getCoreComponent();
            // Asked once per row. A ready core disables colour buttons on top of bindColor's own
            // check.
            boolean coreReady = coreComponentWrapper.isCoreReady();
            View view = inflater.inflate(R.layout.edit_theme_row, null);
            ThemeRowHolder rowHolder = new ThemeRowHolder(view, model);
            view.setTag(rowHolder);

            if (coreReady && model.getType() == EditThemeModel.Type.COLOR) {
                rowHolder.button.setEnabled(false);
            }

            body.addView(view);
        }
    }

    @Override
    public void onMfwCreate(Bundle savedState) {
        super.onMfwCreate(savedState);
        setContentView(R.layout.edit_theme);
        View scrollView = findViewById(R.id.scrollView1);
        if (scrollView != null) {
            setupInsets(scrollView);
        }
        body = (LinearLayout)findViewById(R.id.body);
        Intent intent = getIntent();
        loadThemeFromIntent(intent);
        setTitle(R.string.edit_theme);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_theme_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Hands the current theme to the core and closes.
            case R.id.save: {
                PrirotorHost coreComponentWrapper = getCoreComponent();
                coreComponentWrapper.saveTheme(theme);
                finish();
                return true;
            }

            case R.id.reset: {
                try {
                    // The widget flag is read from the old theme before it is replaced, then
                    // reapplied to the new default instance.
                    boolean widget = theme.isWidget();
                    // Needs an accessible no-argument constructor on the concrete theme class. On
                    // any failure the stack trace is printed, and the previous theme and rows
                    // stay.
                    theme = (RendererTheme)theme.getClass().newInstance();

                    if (widget) {
                        theme.modifyAsWidget();
                    }

                    models = theme.createEditModels();
                    rebuildRows();
                    Toast.makeText(this, R.string.reset_to_default, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Closes without saving.
            case R.id.cancel:
                finish();
                return true;

            case R.id.preview: {
                Intent intent = new Intent(this, WidgetPreviewActivity.class);
                intent.putExtra("theme", theme);
                startActivity(intent);
                return true;
            }
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * A data string matching one of the eight known names overrides both extras; for example,
     * "week_widget" yields renderer "week" with widget true. Any other data string keeps the
     * extras, and a missing renderer falls back to "month".
     */
    public void loadThemeFromIntent(Intent intent) {
        String rendererName = intent.getStringExtra("renderer");
        Boolean widget = intent.getBooleanExtra("widget", false);
        String uri = intent.getDataString();

        if (!TextUtils.isEmpty(uri)) {
            if ("month_view".equals(uri)) {
                rendererName = "month";
                widget = false;
            } else if ("month_widget".equals(uri)) {
                rendererName = "month";
                widget = true;
            } else if ("week_view".equals(uri)) {
                rendererName = "week";
                widget = false;
            } else if ("week_widget".equals(uri)) {
                rendererName = "week";
                widget = true;
            } else if ("full_day_view".equals(uri)) {
                rendererName = "full_day";
                widget = false;
            } else if ("full_day_widget".equals(uri)) {
                rendererName = "full_day";
                widget = true;
            } else if ("outlook_widget".equals(uri)) {
                rendererName = "outlook";
                widget = true;
            } else if ("day_widget".equals(uri)) {
                rendererName = "day";
                widget = true;
            }
        }

        if (rendererName == null)
            rendererName = "month";

        RendererType rendererType = RendererType.from(rendererName);
        PrirotorHost coreComponentWrapper = getCoreComponent();
        // The core builds the theme for the resolved type and widget flag. Its edit models then
        // replace any previous rows.
        theme = coreComponentWrapper.createTheme(rendererType, widget);
        models = theme.createEditModels();
        rebuildRows();
    }
}
