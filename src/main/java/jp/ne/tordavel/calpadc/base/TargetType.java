/*
 * Records whether a renderer is shown as a view or as a widget, and converts between that and
 * RendererType.
 */
package jp.ne.tordavel.calpadc.base;

public enum TargetType {
    MONTH_VIEW,
    WEEK_VIEW,
    FULL_DAY_VIEW,
    MONTH_WIDGET,
    WEEK_WIDGET,
    FULL_DAY_WIDGET,
    OUTLOOK_WIDGET;


    /**
     * DAY has no target and OUTLOOK exists only as a widget, so (DAY, any) and (OUTLOOK, false)
     * return null. A null type throws NullPointerException at the switch.
     */
    public static TargetType from(RendererType type, boolean isWidget) {
        switch (type) {
            case MONTH:
                return isWidget ? MONTH_WIDGET : MONTH_VIEW;
            case WEEK:
                return isWidget ? WEEK_WIDGET : WEEK_VIEW;
            case FULL_DAY:
                return isWidget ? FULL_DAY_WIDGET: FULL_DAY_VIEW;
            case OUTLOOK:
                return isWidget ? OUTLOOK_WIDGET : null;
            default:
                return null;
        }
    }

    public static boolean isWidget(TargetType target) {



        switch (target) {
            case MONTH_WIDGET:
            case WEEK_WIDGET:
            case FULL_DAY_WIDGET:
            case OUTLOOK_WIDGET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Never returns DAY, so from(toRendererType(t), isWidget(t)) gives back t for every constant.
     */
    public static RendererType toRendererType(TargetType target) {
        switch (target) {
            case WEEK_VIEW:
            case WEEK_WIDGET:
                return RendererType.WEEK;
            case MONTH_VIEW:
            case MONTH_WIDGET:
                return RendererType.MONTH;
            case FULL_DAY_VIEW:
            case FULL_DAY_WIDGET:
                return RendererType.FULL_DAY;
            case OUTLOOK_WIDGET:
                return RendererType.OUTLOOK;
            default:
                return null;
        }
    }
}
