/*
 * Names the five renderers, pairs each with a string code and its RendererTheme subclass, and
 * looks a renderer up from either one.
 */
package jp.ne.tordavel.calpadc.base;

import jp.ne.tordavel.calpadc.theme.DayRendererTheme;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;
import jp.ne.tordavel.calpadc.theme.OutlookRendererTheme;
import jp.ne.tordavel.calpadc.theme.RendererTheme;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;

public enum RendererType {

        MONTH("month",MonthRendererTheme.class),

        WEEK("week",WeekRendererTheme.class),

        DAY("day",DayRendererTheme.class),

        FULL_DAY("full_day",FullDayRendererTheme.class),

        OUTLOOK("outlook",OutlookRendererTheme.class)
        ;

        private String code;
        private Class<? extends RendererTheme> themeClass;

        /**
         * The raw Class parameter is stored into the bounded field unchecked, so each constant
         * must pass a RendererTheme subclass.
         */
        private RendererType(String code, Class themeClass) {
            this.code = code;
            this.themeClass = themeClass;
        }

        /**
         * Linear scan by exact, case-sensitive code: "month" gives MONTH, while "Month", null or
         * an unknown code throws IllegalArgumentException.
         */
        public static RendererType from(String code) {
            for (RendererType type:RendererType.values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown renderer type: "+code);
        }

        public String getCode() {
            return code;
        }

        public Class<? extends RendererTheme> getThemeClass() {
            return themeClass;
        }

        /**
         * Compares classes by identity, so a subclass of a registered theme class is not found and
         * throws.
         */
        public static RendererType from(Class<? extends RendererTheme> themeClass) {
            for (RendererType type:RendererType.values()) {
                if (type.themeClass==themeClass) {
                    return type;
                }
            }
            throw new IllegalArgumentException("theme class not registered: "+themeClass);
        }





    }
