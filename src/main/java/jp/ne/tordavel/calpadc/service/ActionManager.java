/*
 * Keeps a persisted ActionHolder model for the module. On init it fetches the holder from the Core
 * and falls back to a fresh empty holder when none is returned. Start and stop do nothing.
 */
package jp.ne.tordavel.calpadc.service;

import java.util.HashMap;
import java.util.Map;

import core.Core;
import framework.Module;

import net.cytalia.mfw.interfaces.IPersistent;

/**
 * Actionしたかどうかを保持していきます.<br>
 * 
 */
public class ActionManager implements Module {
    private Core core;
    private ActionHolder actionHolder;

    @Override
    public void init(Core core) {
        this.core = core;
        actionHolder = (ActionHolder) core.getModel(ActionHolder.class);
        // A null model means nothing was stored, and the new holder is not saved here.
        if (actionHolder == null) {
            actionHolder = new ActionHolder();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public static class ActionHolder implements IPersistent {
        private static final long serialVersionUID = 1L;
        /**
         * The map starts empty, so getActionMap returns null only after setActionMap was given
         * null.
         */
        private Map<Object, Object> actionMap = new HashMap<Object, Object>();

        public Map<Object, Object> getActionMap() {
            return actionMap;
        }

        public void setActionMap(Map<Object, Object> actionMap) {
            this.actionMap = actionMap;
        }
    }
}
