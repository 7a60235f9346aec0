/*
 * Keeps one FilterSettings list per TargetType in a persisted FilterSettingsHolder map. The map is
 * loaded from the host on init and saved back after every put. Callers read either the stored list
 * itself or a deep copy of it. Writers replace one target's entry, or all five at once.
 */
package jp.ne.tordavel.calpadc.service;

import app.prirotor.core.PrirotorHost;

import java.util.HashMap;

import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.EventFilter;

import core.Core;
import framework.Module;

import net.cytalia.mfw.interfaces.IPersistent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventFilterManager implements Module {
    private Logger logger = LoggerFactory.getLogger(EventFilterManager.class);
    private FilterSettingsHolder settings;
    private PrirotorHost core;

    @Override
    public void init(Core core) {
        this.core = (PrirotorHost) core;
        try {
            settings = (FilterSettingsHolder) core.getModel(FilterSettingsHolder.class);
        } catch (Exception e) {
            logger.debug("filter settings can't be deserialized. fallen back",
                    e);
        }
        if (settings == null) {
            settings = new FilterSettingsHolder();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
    }

    /**
     * Returns the stored instance, or null for a target never set. Edits to it are saved only when
     * a later put saves the map.
     */
    public FilterSettings getSettings(TargetType type) {
        return settings.get(type);
    }

    /**
     * ディープコピーを生成して返します.
     */
    public FilterSettings copySettings(TargetType type) {
        // A missing entry counts as empty, so the copy is never null. Each filter goes through the
        // EventFilter copy constructor.
        FilterSettings ret = new FilterSettings();
        FilterSettings s = settings.get(type);
        if (s == null) {
            s = new FilterSettings();
        }
        for (EventFilter from : s) {
            ret.add(new EventFilter(from));
        }
        return ret;
    }

    public void putSettings(TargetType type, FilterSettings s) {
        settings.put(type, s);
        core.saveModel(settings);
    }

    public void applySettingsToAll(FilterSettings s) {
        // All five targets get the same list instance, so editing one target's list changes the
        // others too.
        settings.put(TargetType.MONTH_VIEW, s);
        settings.put(TargetType.MONTH_WIDGET, s);
        settings.put(TargetType.WEEK_VIEW, s);
        settings.put(TargetType.WEEK_WIDGET, s);
        settings.put(TargetType.OUTLOOK_WIDGET, s);
        core.saveModel(settings);
    }

    public static class FilterSettingsHolder extends
            HashMap<TargetType, FilterSettings> implements IPersistent {

    }
}
