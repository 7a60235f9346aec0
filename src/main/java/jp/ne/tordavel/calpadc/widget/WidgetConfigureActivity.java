/*
 * Lets the user choose how a newly placed home-screen widget is drawn, and saves that choice.
 * onCreate reads the widget id from the launching intent. It works out the column and row counts
 * from the provider's class name and uses them to pick the types the type spinner offers. It then
 * builds three option panels, and selectType shows only the panel that matches the chosen type.
 * The panels' spinner listeners write the shared adjustment and days fields. When finish is
 * pressed, onClick saves a WidgetSetting, asks the core to schedule an update and returns
 * RESULT_OK with the widget id.
 */
package jp.ne.tordavel.calpadc.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.prirotor.core.PrirotorCore;
import app.widget.WidgetSetting;

import jp.ne.tordavel.prirotor.R;

public class WidgetConfigureActivity extends Activity
    implements AdapterView.OnItemSelectedListener, View.OnClickListener {

  /**
   * Type keys indexed by the type spinner's position; selectType and onClick turn a position into
   * a key through this array.
   */
  private String[] typeNames;
  private MonthOptions monthOptions;
  private WeekOptions weekOptions;
  private OutlookOptions outlookOptions;
  /**
   * Stays 0 when the intent has no extras; 0 is INVALID_APPWIDGET_ID, so onCreate then finishes
   * without showing anything.
   */
  int appWidgetId = 0;

  /**
   * Written by the panel listeners: position minus 2 for month and week, the parsed label for
   * outlook. Month and week set it to 0 when they report nothing selected.
   */
  private int adjustment;

  /**
   * Set only by the outlook days spinner's listener, yet passed to WidgetSetting.create whatever
   * the type; it is 0 until that listener has run.
   */
  private int days;

  Button finishButton;
  Button cancelButton;

  Spinner typeSpinner;
  /**
   * Position in typeSpinner and so in typeNames; onNothingSelected sets it back to 0.
   */
  int selectedIndex;

  /**
   * Adjusts content padding to avoid overlapping system bars on Android 15+.
   */
  private void applyEdgeToEdgeInsets(View root) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      return;
    }
    // The listener pads the root by the system bar insets each time insets are dispatched, so
    // content stays clear of the bars that enableEdgeToEdge lets the window draw behind.
    ViewCompat.setOnApplyWindowInsetsListener(
        root,
        (v, insets) -> applyInsetPadding(v, insets)
    );
  }

  /**
   * Enables edge-to-edge rendering with transparent system bars on Android 15+.
   */
  private void enableEdgeToEdge() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      return;
    }
    Window window = getWindow();
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);
    // These flags lay the content out under the status and navigation bars; applyEdgeToEdgeInsets
    // then pads it back out.
    window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    );
  }

  /**
   * Applies system bar insets as padding on the target view.
   */
  private static WindowInsetsCompat applyInsetPadding(
      View v,
      WindowInsetsCompat insets
  ) {
    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    // Returned unchanged, so the insets are not consumed here.
    return insets;
  }

  /**
   * A configure activity reports success by returning RESULT_OK with the same widget id; this is
   * the only place the RESULT_CANCELED set in onCreate is replaced.
   */
  private void finishWithResult() {
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
    setResult(RESULT_OK, resultValue);
    finish();
  }

  /**
   * Raw ArrayAdapter with the platform's standard spinner layouts; used for the type spinner and
   * for both outlook spinners.
   */
  public ArrayAdapter createAdapter(String[] values) {
    ArrayAdapter adapter = new ArrayAdapter(WidgetConfigureActivity.this,
        android.R.layout.simple_spinner_item, values);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    return adapter;
  }

  /**
   * Shows at most one panel, the one whose key matches the chosen type; the others become GONE.
   * Example: in the month family, position 1 is "week", so only the week panel is visible. For
   * "day" or "full_day" all three panels are hidden.
   */
  public void selectType(int position) {
    this.selectedIndex = position;
    String t = this.typeNames[position];
    if ("month".equals(t)) {
      monthOptions.show();
    } else {
      monthOptions.hide();
    }
    if ("week".equals(t)) {
      weekOptions.show();
    } else {
      weekOptions.hide();
    }
    if ("outlook".equals(t)) {
      outlookOptions.show();
    } else {
      outlookOptions.hide();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == cancelButton) {
      finish();
      return;
    }
    if (v == finishButton) {
      // The type comes from selectedIndex, not from reading typeSpinner again.
      String t = typeNames[selectedIndex];
      // The shared adjustment field holds the value of whichever spinner fired last, so the offset
      // is read from the shown panel's own spinner; day and full_day have none.
      int adjustment = 0;
      if ("month".equals(t)) {
        // Month and week positions become offsets by subtracting 2: position 0 gives -2 and
        // position 2 gives 0. Outlook parses its label instead, so its default position 30,
        // labelled "0", gives 0.
        adjustment = monthOptions.adjustmentSpinner.getSelectedItemPosition() - 2;
      } else if ("week".equals(t)) {
        adjustment = weekOptions.adjustmentSpinner.getSelectedItemPosition() - 2;
      } else if ("outlook".equals(t)) {
        adjustment = Integer.parseInt((String) outlookOptions.adjustmentSpinner.getSelectedItem());
      }
      // Saved before the update is scheduled, so the render can find the setting.
      WidgetSetting.create(this, t, appWidgetId, adjustment, days);
      ((PrirotorCore) PrirotorCore.fromContext(this)).scheduleWidgetUpdate(appWidgetId);

      // Runs only after the setting is saved and the update is scheduled.
      finishWithResult();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any exit before finish is pressed, including back or the early return below, reports
    // cancellation.
    setResult(RESULT_CANCELED);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      appWidgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID
      );
    }

    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
      return;
    }

    // The layout must be set before the panels are built, because their field initializers look up
    // views in it.
    setContentView(R.layout.widget_configure);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      enableEdgeToEdge();
      View root = findViewById(R.id.scrollView1);
      if (root != null) {
        applyEdgeToEdgeInsets(root);
      }
    }
    finishButton = (Button) findViewById(R.id.finish_button);
    cancelButton = (Button) findViewById(R.id.cancel_button);
    typeSpinner = (Spinner) findViewById(R.id.spinner);

    finishButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    String[] items;
    String[] dayItems = {getString(R.string.day_widget)};
    String[] monthItems = {getString(R.string.month_widget), getString(R.string.week_widget),
        getString(R.string.full_day_widget)};
    String[] outlookItems = {getString(R.string.outlook_bar)};

    AppWidgetManager awm = AppWidgetManager.getInstance(this);
    // Requires at least six dot-separated parts in the provider's short class name, and a sixth
    // part of at least eight characters whose characters at index 6 and 7 are digits; otherwise an
    // exception ends onCreate. Example: if those two characters are "4" and "1", then cols is 4
    // and rows is 1, so the outlook type is chosen.
    String className = awm.getAppWidgetInfo(appWidgetId).provider.getShortClassName();
    String[] parts = className.split("\\.");
    String widgetName = parts[5];
    int cols = Integer.parseInt(widgetName.substring(6, 7));
    int rows = Integer.parseInt(widgetName.substring(7, 8));
    // 1 column by 1 row offers only "day", 4 columns by 1 row only "outlook". Any other size
    // offers the month family.
    if (cols == 1 && rows == 1) {
      items = dayItems;
      this.typeNames = new String[] {"day"};
    } else if (cols == 4 && rows == 1) {
      items = outlookItems;
      this.typeNames = new String[] {"outlook"};
    } else {
      items = monthItems;
      // The spinner shows only three labels here, so only the first three keys can be reached from
      // it.
      this.typeNames = new String[] {"month", "week", "full_day", "outlook"};
    }

    ArrayAdapter adapter = createAdapter(items);
    typeSpinner.setAdapter(adapter);
    // The listener is attached before the panels exist; any selection callback that runs later
    // calls selectType on them.
    typeSpinner.setOnItemSelectedListener(this);

    monthOptions = new MonthOptions();
    weekOptions = new WeekOptions();
    outlookOptions = new OutlookOptions();
    // Must follow the three constructors, since selectType calls show and hide on every panel; it
    // puts the panels in order for position 0 right away.
    selectType(0);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    selectType(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
    this.selectedIndex = 0;
  }

  /**
   * Month panel: the container and the adjustment spinner are looked up in field initializers, so
   * it must be built after setContentView. Its listener writes the activity's adjustment field.
   */
  private class MonthOptions implements AdapterView.OnItemSelectedListener {
    public LinearLayout container = (LinearLayout) WidgetConfigureActivity.this
        .findViewById(R.id.month_widget_option);
    public Spinner adjustmentSpinner = (Spinner) container.findViewById(R.id.month_adjustment);

    public MonthOptions() {
      ArrayAdapter<CharSequence> adapter = ArrayAdapter
          .createFromResource(WidgetConfigureActivity.this,
              R.array.month_adjustment_options,
              android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      adjustmentSpinner.setAdapter(adapter);
      // Prompt
      adjustmentSpinner
          .setPrompt(WidgetConfigureActivity.this.getString(R.string.label_month_adjustment));
      // 初期値
      adjustmentSpinner.setSelection(adapter.getCount() / 2);

      adjustmentSpinner.setOnItemSelectedListener(this);
    }

    public void hide() {
      container.setVisibility(View.GONE);
    }

    public void show() {
      container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Writes the outer activity's field, which the week and outlook listeners also write.
      adjustment = position - 2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
      adjustment = 0;
    }
  }

  /**
   * Week panel; it works like MonthOptions but uses the week resources, and it finds its spinner
   * from the activity's root view.
   */
  private class WeekOptions implements AdapterView.OnItemSelectedListener {
    public LinearLayout container = (LinearLayout) WidgetConfigureActivity.this
        .findViewById(R.id.week_widget_option);
    public Spinner adjustmentSpinner = (Spinner) WidgetConfigureActivity.this
        .findViewById(R.id.week_adjustment);

    public WeekOptions() {
      ArrayAdapter<CharSequence> adapter = ArrayAdapter
          .createFromResource(WidgetConfigureActivity.this,
              R.array.week_adjustment_options,
              android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      adjustmentSpinner.setAdapter(adapter);
      // Prompt
      adjustmentSpinner
          .setPrompt(WidgetConfigureActivity.this.getString(R.string.label_week_adjustment));
      // 初期値
      adjustmentSpinner.setSelection(adapter.getCount() / 2);

      adjustmentSpinner.setOnItemSelectedListener(this);
    }

    public void hide() {
      container.setVisibility(View.GONE);
    }

    public void show() {
      container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      adjustment = position - 2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
      adjustment = 0;
    }
  }

  /**
   * Outlook panel with two spinners sharing one listener, which tells them apart by identity: one
   * sets the day offset and the other the number of days.
   */
  private class OutlookOptions implements AdapterView.OnItemSelectedListener {
    public LinearLayout container = (LinearLayout) WidgetConfigureActivity.this
        .findViewById(R.id.outlook_bar_widget_option);
    public Spinner adjustmentSpinner = (Spinner) WidgetConfigureActivity.this
        .findViewById(R.id.outlook_bar_adjustment);
    public Spinner daysSpinner = (Spinner) WidgetConfigureActivity.this
        .findViewById(R.id.outlook_bar_days);

    public OutlookOptions() {
      // 61 labels from "-30" to "30", each at index i + 30, so position 30 holds "0".
      String[] days = new String[61];
      for (int i = -30; i <= 30; i++) {
        days[i + 30] = "" + i;
      }
      ArrayAdapter adapter = createAdapter(days);
      adjustmentSpinner.setAdapter(adapter);
      adjustmentSpinner.setPromptId(R.string.label_outlook_bar_adjustment);
      adjustmentSpinner.setSelection(30);
      adjustmentSpinner.setOnItemSelectedListener(this);

      // Descending labels, so selection 0 stands for 7 days.
      days = new String[] {"7", "6", "5", "4", "3", "2", "1"};
      adapter = createAdapter(days);
      daysSpinner.setAdapter(adapter);
      daysSpinner.setSelection(0);
      daysSpinner.setPromptId(R.string.label_outlook_bar_days);
      daysSpinner.setOnItemSelectedListener(this);
    }

    public void hide() {
      container.setVisibility(View.GONE);
    }

    public void show() {
      container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Compared by reference, because both spinners report to this one callback.
      if (parent == adjustmentSpinner) {
        adjustment = Integer.parseInt((String) adjustmentSpinner.getItemAtPosition(position));
      }
      if (parent == daysSpinner) {
        days = Integer.parseInt((String) daysSpinner.getItemAtPosition(position));
      }
    }

    /**
     * Nothing selected leaves adjustment and days as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
  }
}
