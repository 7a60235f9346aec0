/*
 * Holds a list of EventFilters and offers two queries. Both pick the filters whose day background
 * colour is non-zero, split by whether the filter precedes the event folder settings.
 */
package jp.ne.tordavel.calpadc.service;

import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.calpadc.model.EventFilter;

public class FilterSettings extends ArrayList<EventFilter> {
    /**
     * フォルダ色設定で上書きした背景色が新しい色に設定されたものからリストアップします.<br>
     * 
     */
    public List<EventFilter> getFiltersFollowedAfterFolderSettings() {
        List<EventFilter> ret = new ArrayList<EventFilter>();
        for (EventFilter filter : this) {
            // A colour of 0 is skipped, so such filters appear in neither list.
            if (filter.getDayBgColor() != 0) {

                // Only filters that do not precede folder settings are kept here. The other method
                // takes the rest, so each coloured filter lands in exactly one list.
                if (!filter.isPrecedeEventFolderSettings()) {
                    ret.add(filter);
                }
            }
        }
        return ret;
    }

    /**
     * フォルダ色設定で上書きされる前の背景色が新しい色に設定されたものからリストアップします.<br>
     * 
     */
    public List<EventFilter> getFiltersPrecededToFolderSettings() {
        List<EventFilter> ret = new ArrayList<EventFilter>();
        for (EventFilter filter : this) {
            if (filter.getDayBgColor() != 0) {

                if (filter.isPrecedeEventFolderSettings()) {
                    ret.add(filter);
                }
            }
        }
        return ret;
    }
}
