/*
 * Serializable value key that pairs a RendererType with a widget flag. ALL lists eight
 * combinations: month, week and full-day as non-widget, and those three plus outlook and day as
 * widget. equals and hashCode both use the type and the flag, so equal ids hash alike.
 */
package jp.ne.tordavel.calpadc.model;

import java.io.Serializable;

import jp.ne.tordavel.calpadc.base.RendererType;

public class RendererId implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final RendererId[] ALL = new RendererId[] {
            new RendererId(RendererType.MONTH, false),
            new RendererId(RendererType.WEEK, false),
            new RendererId(RendererType.FULL_DAY, false),
            new RendererId(RendererType.MONTH, true),
            new RendererId(RendererType.WEEK, true),
            new RendererId(RendererType.FULL_DAY, true),
            new RendererId(RendererType.OUTLOOK, true),
            new RendererId(RendererType.DAY, true)
            };

    private RendererType type;
    private boolean widget;

    public RendererId(RendererType type, boolean widget) {
        this.type = type;
        this.widget = widget;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof RendererId) {
            RendererId id = (RendererId) o;
            // Any other object falls back to identity comparison; a null type would throw here.
            return id.type.equals(this.type) && id.widget == this.widget;
        } else {
            return super.equals(o);
        }
    }

    public RendererType getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // A type with ordinal 2 hashes to 2, or to 1002 as a widget; these stay distinct while
        // there are fewer than 1000 types.
        return type.ordinal() + (widget ? 1000 : 0);
    }

    public boolean isWidget() {
        return this.widget;
    }

    /**
     * Changing type or widget on an id stored in a hash set or map breaks later lookups.
     */
    public void setType(RendererType type) {
        this.type = type;
    }

    public void setWidget(boolean widget) {
        this.widget = widget;
    }

    @Override
    public String toString() {
        return "RendererId(" + type + "," + widget + ")";
    }
}
