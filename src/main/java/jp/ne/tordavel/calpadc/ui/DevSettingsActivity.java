package jp.ne.tordavel.calpadc.ui;

/**
 * 開発用の設定変更
 */
public class DevSettingsActivity extends SettingsActivity {
}
