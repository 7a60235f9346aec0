/*
 * Builds widget intent action strings by appending a fixed suffix to the calling context's package
 * name, so each installed package gets its own action names.
 */
package app.widget;

import android.content.Context;

public abstract class WidgetActions {
    /**
     * Every method here follows the same pattern, so two contexts of the same package always yield
     * equal strings.
     */
    public static String autoUpdateAction(Context context){
        return context.getPackageName() + ".ACTION_AUTO_UPDATE";
    }

    //Widgetの見え方をUpdate
    public static String updateViewAction(Context context){
        return context.getPackageName() + ".ACTION_UPDATE_VIEW";
    }

    //Widgetの中身の情報を更新
    public static String updateWidgetAction(Context context){
        return context.getPackageName() + ".ACTION_UPDATE_WIDGET";
    }

    public static String widgetClickedAction(Context context){
        return context.getPackageName() + ".ACTION_WIDGET_CLICKED";
    }
}
