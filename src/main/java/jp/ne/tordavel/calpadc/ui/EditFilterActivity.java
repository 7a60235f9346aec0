/*
 * Edits one EventFilter passed in the intent's "item" extra and returns it to the caller together
 * with its "position". Each of the fg, bg and day-bg colours has a picker button seeded from the
 * filter and a reset button that sets the colour to transparent. Every change writes straight into
 * the filter, and refreshUi then redraws the buttons and the Save item. Save is enabled only when
 * the keyword box is non-empty and a day-bg colour is set. Saving returns RESULT_OK, deleting
 * returns result code 1, and the remaining exits leave RESULT_CANCELED.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import app.prirotor.core.CalendarUtils;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.PrirotorActivity;
import jp.ne.tordavel.calpadc.model.EventFilter;

public class EditFilterActivity extends PrirotorActivity {
    private Button fgColorButton;
    private Button bgColorButton;
    private Button dayBgColorButton;
    private Button resetFgButton;
    private Button resetBgButton;
    private Button resetDayBgButton;
    private EditText keywordEdit;
    private CheckBox precedeCheckBox;
    /**
     * Edited in place by every listener, and the same object is sent back in the result. Its
     * keyword is copied from the text box only by saveFilter.
     */
    private EventFilter filter;
    /**
     * The caller's index for this filter, -1 when the extra is absent. It is returned unchanged
     * with save or delete.
     */
    private int position;
    /**
     * Null until onCreateOptionsMenu runs. Both the text watcher and updateSaveState return early
     * while it is null.
     */
    private Menu optionsMenu;

    private OnClickListener fgColorListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens with the filter's current fg colour. A chosen colour is stored, and
            // refreshUi relabels the button.
            ColorPickerDialog.OnColorSelectedListener listener =
                new ColorPickerDialog.OnColorSelectedListener() {

                @Override
                public void onColorSelected(int color) {
                    filter.setFgColor(color);
                    EditFilterActivity.this.refreshUi();
                }
            };

            ColorPickerDialog dialog = new ColorPickerDialog(EditFilterActivity.this, listener,
                    filter.getFgColor());
            dialog.show();
        }
    };

    /**
     * Same flow as fgColorListener, for the bg colour.
     */
    private OnClickListener bgColorListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ColorPickerDialog.OnColorSelectedListener listener =
                new ColorPickerDialog.OnColorSelectedListener() {

                @Override
                public void onColorSelected(int color) {
                    filter.setBgColor(color);
                    EditFilterActivity.this.refreshUi();
                }
            };

            ColorPickerDialog dialog = new ColorPickerDialog(EditFilterActivity.this, listener,
                    filter.getBgColor());
            dialog.show();
        }
    };

    /**
     * Same flow as fgColorListener, for the day-bg colour, which is the one colour Save depends
     * on.
     */
    private OnClickListener dayBgColorListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ColorPickerDialog.OnColorSelectedListener listener =
                new ColorPickerDialog.OnColorSelectedListener() {

                @Override
                public void onColorSelected(int color) {
                    filter.setDayBgColor(color);
                    EditFilterActivity.this.refreshUi();
                }
            };

            ColorPickerDialog dialog = new ColorPickerDialog(EditFilterActivity.this, listener,
                    filter.getDayBgColor());
            dialog.show();
        }
    };

    /**
     * Only re-evaluates whether Save is enabled. The text itself reaches the filter in saveFilter.
     */
    private TextWatcher keywordWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (optionsMenu == null)
                return;

            updateSaveState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };

    /**
     * Transparent means unset. updateColorButton then shows the plain colour label and disables
     * this reset button.
     */
    private OnClickListener resetFgListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            filter.setFgColor(Color.TRANSPARENT);
            refreshUi();
        }
    };

    private OnClickListener resetBgListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            filter.setBgColor(Color.TRANSPARENT);
            refreshUi();
        }
    };
    private OnClickListener resetDayBgListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            filter.setDayBgColor(Color.TRANSPARENT);
            refreshUi();
        }
    };

    /**
     * Stored on the filter immediately. refreshUi does not read this flag, so only the colour
     * buttons and the Save state are redrawn.
     */
    private OnCheckedChangeListener precedeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            filter.setPrecedeEventFolderSettings(isChecked);
            refreshUi();
        }
    };

    /**
     * Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), which lets the caller
     * tell a delete apart. The filter is sent as it stands, without copying the keyword box.
     */
    private void deleteFilter() {
        Intent intent = new Intent();
        intent.putExtra("item", filter);
        intent.putExtra("position", position);
        Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
        setResult(1, intent);
        finish();
    }

    /**
     * The keyword is copied from the box before the filter is put into the intent, so the returned
     * filter carries the typed text.
     */
    private void saveFilter() {
        filter.setKeyword(keywordEdit.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("item", filter);
        intent.putExtra("position", position);
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Draws one colour button. An unset colour shows the colour label with no swatch and a
     * disabled reset button. Otherwise the label is the colour as eight upper-case hex digits,
     * with a 32 by 32 swatch on its left; for example 0xFF336699 reads "FF336699", and %08X keeps
     * the leading zeros of smaller values.
     */
    private void updateColorButton(Button btn, Button resetButton, int color) {
        if (color == Color.TRANSPARENT) {
            btn.setCompoundDrawables(null, null, null, null);
            btn.setText(getString(R.string.color));
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
            btn.setText(String.format("%08X", color));
            int cellSize = 32;
            btn.setCompoundDrawables(CalendarUtils.createColorSwatch(color, cellSize, cellSize), null, null, null);

            // Converts 4dp to pixels for the current density, and the cast truncates the result.
            // At density 2.625, for example, 10.5 becomes 10 px.
            float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());

            btn.setCompoundDrawablePadding((int)dp);
        }
    }

    private void updateSaveState() {
        if (optionsMenu == null)
            return;

        MenuItem menuItem = optionsMenu.findItem(R.id.save);
        // Only the day-bg colour is required, so fg and bg may stay transparent. For example,
        // keyword "a" with no day-bg colour keeps Save disabled.
        boolean hasKeyword = keywordEdit.getText().length() > 0;
        boolean hasColor = filter.getDayBgColor() != Color.TRANSPARENT;
        menuItem.setEnabled(hasKeyword && hasColor);
    }

    @Override
    public void onMfwCreate(Bundle savedState) {
        super.onMfwCreate(savedState);
        // Set first, so that leaving by up or cancel reports cancelled unless save or delete
        // overrides it.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.edit_filter);

        final View root = findViewById(android.R.id.content);
        setupInsets(root);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The code below dereferences the filter, so the "item" extra must be present.
        filter = (EventFilter)getIntent().getSerializableExtra("item");
        position = getIntent().getIntExtra("position", -1);
        keywordEdit = (EditText)findViewById(R.id.keyword);
        fgColorButton = (Button)findViewById(R.id.fgColorBtn);
        bgColorButton = (Button)findViewById(R.id.bgColorBtn);
        dayBgColorButton = (Button)findViewById(R.id.dayBgColorBtn);
        resetFgButton = (Button)findViewById(R.id.resetFgColor);
        resetBgButton = (Button)findViewById(R.id.resetBgColor);
        resetDayBgButton = (Button)findViewById(R.id.resetDayBg);
        precedeCheckBox = (CheckBox)findViewById(R.id.precedeCalendarSettings);

        // Both starting values are set before their listeners are attached below, so loading them
        // fires neither the watcher nor precedeListener.
        keywordEdit.setText(filter.getKeyword());
        precedeCheckBox.setChecked(filter.isPrecedeEventFolderSettings());

        fgColorButton.setOnClickListener(fgColorListener);
        bgColorButton.setOnClickListener(bgColorListener);
        dayBgColorButton.setOnClickListener(dayBgColorListener);
        resetFgButton.setOnClickListener(resetFgListener);
        resetBgButton.setOnClickListener(resetBgListener);
        resetDayBgButton.setOnClickListener(resetDayBgListener);
        keywordEdit.addTextChangedListener(keywordWatcher);

        precedeCheckBox.setOnCheckedChangeListener(precedeListener);
        // The checkbox stays enabled only when the core reports itself missing.
        if (!getCoreComponent().isCoreMissing())
            precedeCheckBox.setEnabled(false);
        refreshUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_filter_menu, menu);
        // The menu is created after onMfwCreate's refreshUi, which skipped the Save check.
        // The state is applied here once the menu exists.
        optionsMenu = menu;

        updateSaveState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Up and Cancel both finish with RESULT_CANCELED and discard the edits held in the filter.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                return true;

            case R.id.save:
                saveFilter();
                return true;

            case R.id.delete:
                deleteFilter();
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Redraws all three colour buttons from the filter and then the Save state. It runs after each
     * edit so the screen matches the filter.
     */
    public void refreshUi() {
        updateColorButton(fgColorButton, resetFgButton, filter.getFgColor());
        updateColorButton(bgColorButton, resetBgButton, filter.getBgColor());
        updateColorButton(dayBgColorButton, resetDayBgButton, filter.getDayBgColor());
        updateSaveState();
    }
}
