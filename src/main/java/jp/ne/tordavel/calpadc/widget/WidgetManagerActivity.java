/*
 * Shows the widget_manager layout and has no other behaviour of its own.
 */
package jp.ne.tordavel.calpadc.widget;

import android.app.Activity;
import android.os.Bundle;

import jp.ne.tordavel.prirotor.R;

public class WidgetManagerActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.widget_manager);
  }
}
