/*
 * Discovers event folders from three data sources and keeps a persisted folder list per
 * RendererId. Event queries run either directly or through a background queue. init merges the
 * folders the sources report into the saved lists, start launches a looper thread that drains the
 * queue, and stop interrupts it. submitQuery queues a command, and the looper hands each command
 * to its own thread. That thread queries the query's sources, sorts the merged events by begin
 * time and passes them to the callback. Folder getters return copies, while putFolders and
 * setAllFolders store and save the lists they are given.
 */
package jp.ne.tordavel.calpadc.service;

import android.util.Log;

import androidx.core.content.ContextCompat;

import app.prirotor.core.PrirotorHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;
import jp.ne.tordavel.calpadc.model.RendererId;

import core.Core;
import framework.Module;

import net.cytalia.mfw.interfaces.IPersistent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sources.AstridTaskSource;
import sources.EventItem;
import sources.EventSource;
import sources.ThingsToDoSource;

/**
 * イベントフォルダの読み込みやイベントの取得などを行います.
 * 
 */
public class EventManager implements Module {
    private static final Logger logger = LoggerFactory.getLogger(EventManager.class);

    private PrirotorHost core;
    /**
     * Holds pending EventCommands. Its own monitor is both the lock and the wait/notify channel
     * between submitQuery, stopLooper and the looper.
     */
    private Queue commandQueue;
    private Thread looperThread;
    /**
     * These sources are used only for folder discovery. Queries use the source instances held by
     * each EventQuery.
     */
    private List dataSources;

    //各RendererIdに対応したフォルダ
    private static class EventFoldersContainer implements IPersistent {
        private static final long serialVersionUID = 2L;
        public Map<RendererId, List<EventFolder>> map = new HashMap<RendererId, List<EventFolder>>();

        public EventFoldersContainer() {
        }
    }

    /**
     * Loaded or created in init. Every folder method reads it, so init must run before them.
     */
    private EventFoldersContainer foldersContainer;
    private class EventCommand {
        public EventQuery query;
        public ResultCallback callback;
        public long createdAt = System.currentTimeMillis();

        public EventCommand(EventQuery query, ResultCallback callback) {
            this.query = query;
            this.callback = callback;
        }
    }

    public interface ResultCallback {
        /**
         * Called on the worker thread started for the command, not on the submitting thread. The
         * list is the merged result sorted by begin time.
         */
        public void onResult(EventQuery query, List events);
    }

    /**
     * filterByBaseがtrueの場合、各アイテムにbaseListの同じIDのフォルダを設定し、
     * フォルダがないものや非表示のものは削除します.
     * 
     * @param baseList
     * @param folders
     * @param filterByBase
     */
    public static void syncFolders(List baseList, List folders,
            boolean filterByBase) {
        // Indexes the base folders by folder id. If two folders share an id, the later one wins.
        Map<Object, EventFolder> m = new HashMap<Object, EventFolder>();
        for (EventFolder f : (List<EventFolder>) baseList) {
            m.put(f.getFolderId(), f);
        }
        // When filterByBase is false, the index is built but the list is left unchanged.
        if (filterByBase) {
            for (Iterator i = folders.iterator(); i.hasNext();) {
                EventItem evt = (EventItem) i.next();
                // The elements of folders are cast to EventItem and matched by their key against
                // the folder ids. An item with no matching folder is dropped.
                EventFolder base = m.get(evt.getKey());
                if (base == null) {
                    i.remove();
                } else {
                    // The item takes the base folder. It is then removed if that folder is hidden,
                    // or otherwise recoloured with the folder's effective colour.
                    evt.setFolder(base);
                    if (!evt.getFolder().isVisible()) {
                        i.remove();
                    } else {
                        evt.setColor(evt.getFolder().getEffectiveColor());
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this manager, so concurrent command threads and queryEvents query sources
     * one at a time.
     */
    private synchronized List querySource(EventQuery query, EventSource source) {
        return source.queryEvents(query.getStartTime(), query.getEndTime(),
                query.getKeyword(), query.getSortOrder(), query.getFolders());
    }

    /**
     * Polls under the queue's lock and waits on that lock while the queue is empty. submitQuery
     * and stopLooper wake it with notifyAll. It returns once the wait is interrupted.
     */
    private void runCommandLoop() throws InterruptedException {
        while (true) {
            synchronized (commandQueue) {
                final EventCommand command = (EventCommand) commandQueue
                        .poll();
                if (command == null) {
                    try {
                        // wait releases the lock so submitQuery can enqueue. An interrupt flag
                        // already set makes wait throw at once, so a stop that arrives between
                        // commands ends the loop at the next empty poll.
                        commandQueue.wait();
                    } catch (InterruptedException e) {
                        logger.error("interrupted", e);
                        return;
                    }
                } else {
                    // Each command gets its own thread, so the looper returns to the queue at
                    // once. Callbacks may therefore arrive in a different order than the queries
                    // were submitted.
                    new Thread("EventManager.Command:" + command) {
                        @Override
                        public void run() {
                                processCommand(command);
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Interrupts any live looper first, without waiting for it to end, then starts a new one on
     * the same queue.
     */
    private void startLooper() {
        stopLooper();
        looperThread = new Thread("EventManager#looper") {
            @Override
            public void run() {
                try {
                        runCommandLoop();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        };
        looperThread.start();
    }

    /**
     * The interrupt makes the current or next wait throw, and notifyAll wakes a looper that is
     * already waiting. Nothing happens if start never ran.
     */
    private void stopLooper() {
        if (looperThread != null && looperThread.isAlive()) {
            looperThread.interrupt();
            synchronized (commandQueue) {
                commandQueue.notifyAll();
            }
        }
    }

    @Override
    public void init(Core core) {
        Log.d("PriroTor_Debug", "[EventManager] init() started");
        try {
            this.core = (PrirotorHost) core;
            Log.d("PriroTor_Debug", "[EventManager] Core set");
            // Used only through add and poll together with its monitor, not through blocking take.
            commandQueue = new LinkedBlockingQueue();
            dataSources = new ArrayList();
            Log.d("PriroTor_Debug", "[EventManager] Adding data sources");
            dataSources.add(new ICSCalendarDataSource());
            dataSources.add(new AstridTaskSource());
            dataSources.add(new ThingsToDoSource());
            Log.d("PriroTor_Debug", "[EventManager] Data sources added");

            List all = new ArrayList();
            boolean hasPermission = ContextCompat.checkSelfPermission(core.getContext(), 
                android.Manifest.permission.READ_CALENDAR) == 
                android.content.pm.PackageManager.PERMISSION_GRANTED;
            Log.d("PriroTor_Debug", "[EventManager] Permission check: " + (hasPermission ? "GRANTED" : "DENIED"));
            
            // Without READ_CALENDAR, all stays empty, and the loop below keeps the saved folder
            // lists as they are.
            if (hasPermission) {
                Log.d("PriroTor_Debug", "[EventManager] Getting folders from data sources");
                for (EventSource src : (List<EventSource>) dataSources) {
                    // A source that throws is logged and skipped, so the other sources still
                    // contribute folders.
                    try {
                        List folders = src.getFolders();
                        Log.d("PriroTor_Debug", "[EventManager] Got " + folders.size() + " folders from " + src.getClass().getSimpleName());
                        all.addAll(folders);
                    } catch (Exception e) {
                        Log.e("PriroTor_Debug", "[EventManager] Error getting folders from " + src.getClass().getSimpleName(), e);
                    }
                }
            } else {
                Log.d("PriroTor_Debug", "[EventManager] No permission, skipping folder access");
            }
            
            Log.d("PriroTor_Debug", "[EventManager] Getting eventFoldersContainer from model");
            foldersContainer = (EventFoldersContainer) core.getModel(EventFoldersContainer.class);
            if (foldersContainer == null) {
                Log.d("PriroTor_Debug", "[EventManager] Creating new EventFoldersContainer");
                foldersContainer = new EventFoldersContainer();
            }
            // Makes sure every RendererId has a list, drops saved folders no source reports (only
            // when the sources could be read), then appends new ones at the end, keeping saved
            // order. Matching uses EventFolder equality. The result is not saved here.
            for (RendererId id : RendererId.ALL) {
                List<EventFolder> l = foldersContainer.map.get(id);
                if (l == null) {
                    l = new ArrayList();
                    foldersContainer.map.put(id, l);
                }
                // フォルダ一覧にはなくなったものはfolderListからも削除.
                for (Iterator i = l.iterator(); i.hasNext();) {
                    EventFolder folder = (EventFolder) i.next();
                    // Example: saved [A,B] with sources reporting [B,C] becomes [B,C]. Without
                    // permission, all is empty, so [A,B] stays as it is.
                    if (hasPermission && all.indexOf(folder) < 0) {
                        i.remove();
                    }
                }
                for (Iterator i = all.iterator(); i.hasNext();) {
                    EventFolder folder = (EventFolder) i.next();
                    if (!l.contains(folder)) {
                        l.add(folder);
                    }
                }
            }
            Log.d("PriroTor_Debug", "[EventManager] init() completed successfully");
        } catch (Exception e) {
            Log.e("PriroTor_Debug", "[EventManager] Exception in init()", e);
            // Logged, then rethrown, so the caller of init still sees the failure.
            throw e;
        }
    }

    @Override
    public void start() {
        startLooper();
    }

    @Override
    public void stop() {
        stopLooper();
    }

    /**
     * Asks every source again on each call, with no permission check. A source that throws aborts
     * the whole call.
     */
    public List getAllFolders() {
        List ret = new ArrayList();
        for (EventSource src : (List<EventSource>) dataSources) {
            ret.addAll(src.getFolders());
        }
        return ret;
    }

    /**
     * Returns copies made with the EventFolder copy constructor, so callers can edit them without
     * touching the stored lists. The lookup uses RendererId equality and expects the list that
     * init creates for each id in RendererId.ALL.
     */
    public List getFoldersByRenderer(RendererType type, boolean isWidget) {
        List ret = new ArrayList();
        List<EventFolder> folders = foldersContainer.map.get(new RendererId(
                type, isWidget));
        for (EventFolder folder : folders) {
            // 値渡しにすべし
            ret.add(new EventFolder(folder));
        }
        return ret;
    }

    /**
     * Same as getFoldersByRenderer, with the renderer type and widget flag derived from the
     * TargetType.
     */
    public List getFoldersByTarget(TargetType targetType) {
        List ret = new ArrayList();
        List<EventFolder> folders = foldersContainer.map.get(new RendererId(
                TargetType.toRendererType(targetType), TargetType
                        .isWidget(targetType)));
        // 値渡しにすべし
        for (EventFolder folder : folders) {
            ret.add(new EventFolder(folder));
        }
        return ret;
    }

    /**
     * 指定されたフォルダ情報と実際のもの
     */
    public void refreshFolders(List folders) {
        // Edits the caller's list in place. It removes folders the sources no longer report, then
        // appends newly reported ones at the end, keeping the existing order. Example: [A,B] with
        // sources [B,C] gives [B,C]. Nothing is stored or saved.
        List all = getAllFolders();
        {
            // フォルダ一覧にはなくなったものはfolderListからも削除.
            for (Iterator i = folders.iterator(); i.hasNext();) {
                EventFolder folder = (EventFolder) i.next();
                if (all.indexOf(folder) < 0) {
                    i.remove();
                }
            }
        }
        for (Iterator i = all.iterator(); i.hasNext();) {
            // 追加分があれば、追加する
            EventFolder folder = (EventFolder) i.next();
            if (!folders.contains(folder)) {
                folders.add(folder);
            }
        }
    }

    /**
     * Runs on a per-command thread and queries each of the query's own sources through the
     * synchronized querySource. An exception from a source ends the command without calling the
     * callback.
     */
    public void processCommand(EventCommand command) {
        EventQuery query = command.query;
        List sources = query.getSources();
        List all = new ArrayList();
        for (Iterator i = sources.iterator(); i.hasNext();) {
            EventSource item = (EventSource) i.next();
            List content = querySource(query, item);
            all.addAll(content);
        }
        // The merged list is always sorted ascending by begin time, whatever SortOrder was passed
        // to the sources. Collections.sort is stable, so items with equal begin times keep source
        // order.
        Collections.sort(all, new Comparator<EventItem>() {
            @Override
            public int compare(EventItem obj1, EventItem obj2) {
                // Long.compareTo avoids the overflow that subtracting two begin times could cause.
                Long l1 = Long.valueOf(obj1.getBeginTime());
                Long l2 = Long.valueOf(obj2.getBeginTime());
                return l1.compareTo(l2);
            }
        });
        command.callback.onResult(query, all);
    }

    /**
     * Runs the same merge as init, but changes nothing when READ_CALENDAR is not granted. It does
     * not catch source errors and does not save the result.
     */
    public void loadFoldersFromSources() {
        boolean hasPermission = ContextCompat.checkSelfPermission(core.getContext(), 
            android.Manifest.permission.READ_CALENDAR) == 
            android.content.pm.PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            return;
        }
        List all = new ArrayList();
        for (EventSource src : (List<EventSource>) dataSources) {
            all.addAll(src.getFolders());
        }
        for (RendererId id : RendererId.ALL) {
            List<EventFolder> l = foldersContainer.map.get(id);
            if (l == null) {
                l = new ArrayList();
                foldersContainer.map.put(id, l);
            }
            // フォルダ一覧にはなくなったものはfolderListからも削除.
            for (Iterator i = l.iterator(); i.hasNext();) {
                EventFolder folder = (EventFolder) i.next();
                if (all.indexOf(folder) < 0) {
                    i.remove();
                }
            }
            for (Iterator i = all.iterator(); i.hasNext();) {
                EventFolder folder = (EventFolder) i.next();
                if (!l.contains(folder)) {
                    l.add(folder);
                }
            }
        }
    }

    /**
     * Enqueues under the queue lock and notifies a waiting looper. Commands queued before start
     * stay in the queue until the looper runs.
     */
    public void submitQuery(EventQuery query, ResultCallback callback) {
        synchronized (commandQueue) {
            commandQueue.add(new EventCommand(query, callback));
            commandQueue.notifyAll();
        }
    }

    /**
     * Runs on the caller's thread. A source that throws is printed and skipped, and the merged
     * list is returned unsorted.
     */
    public List queryEvents(EventQuery query) {
        List all = new ArrayList();
        List sources = query.getSources();
        for (Iterator i = sources.iterator(); i.hasNext();) {
            EventSource item = (EventSource) i.next();
            try {
                List content = querySource(query, item);
                all.addAll(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return all;
    }

    /**
     * Stores the caller's list instance as is and saves the whole container.
     */
    public void putFolders(RendererId id, List folders) {
        foldersContainer.map.put(id, folders);
        core.saveModel(foldersContainer);
    }

    /**
     * Every RendererId gets the same list instance, and the container is saved once per id.
     */
    public void setAllFolders(List folders) {
        for (RendererId id : RendererId.ALL) {
            putFolders(id, folders);
        }
    }
}
