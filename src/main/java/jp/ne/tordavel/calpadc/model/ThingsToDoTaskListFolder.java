/*
 * An EventFolder bound to ThingsToDoSource, given either as the source class or as a supplied
 * source instance.
 */
package jp.ne.tordavel.calpadc.model;

import sources.ThingsToDoSource;

public class ThingsToDoTaskListFolder extends EventFolder {

    private static final long serialVersionUID = 1L;

    public ThingsToDoTaskListFolder() {
        super(ThingsToDoSource.class);
    }

    public ThingsToDoTaskListFolder(ThingsToDoSource source) {
        super(source);
    }

}
