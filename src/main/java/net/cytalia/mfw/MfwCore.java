/*
 * Acts as the application-wide hub: it holds models keyed by their runtime class, modules,
 * string-keyed properties and an ordered list of contexts, and records itself as the static
 * instance. init must run first, since it sets the application that file storage and the default
 * context rely on, and then it reloads serialized models from the persists directory. lock and
 * unlock count active holders. The first lock resumes the modules and starts a ticker thread, and
 * once the count returns to zero the ticker pauses everything after a short idle delay.
 */
package net.cytalia.mfw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import lifecycle.ActivityDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.Core;
import framework.Module;

import net.cytalia.mfw.interfaces.IPersistent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MfwCore implements Core {
	public enum State {
		IDLE, ALIVE, PAUSED, ERROR
	}
	
	private final Logger log;
	// メインコンテキストはアプリケーションのコンテキスト
	private Application application;
	private Map<Class, Object> modelsByClass;
	private Map<String, Object> properties;
	private Map<Class, Module> modules;
	private static boolean debugMode;
	/**
	 * Number of lock calls not yet matched by unlock. It is read and changed only inside
	 * synchronized methods.
	 */
	private int lockCount;
	private State state;
	private TickerThread tickThread;
	/**
	 * Wall-clock time in milliseconds after which an unlocked core pauses; 0 means no pause is
	 * pending.
	 */
	private long idleDeadline;
	/**
	 * Kept in insertion order with no duplicates; the last entries are the newest and are
	 * preferred by getContext and getDefaultContext.
	 */
	private List<Context> contexts;
	private static MfwCore instance;

	
	public MfwCore() {
		this.log = LoggerFactory.getLogger(getClass());
		modelsByClass = new HashMap<Class, Object>();
		properties = new HashMap<String, Object>();
		modules = new HashMap<Class, Module>();
		lockCount = 0;
        state = State.IDLE;
        idleDeadline = 0;
        contexts = new ArrayList<Context>();
	}
	
	private boolean isDebuggable(Application app) {
	    // Tests the FLAG_DEBUGGABLE bit of the application's flags.
	    return (app.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	public static Core getInstance() {
		// Returns null until some core's init has run.
		return instance;
	}
	
	private File getPersistsDir() {
		try {
			File filesDir = application.getFilesDir();
			Log.d("PriroTor_Debug", "[MfwCore] getFilesDir(): " + (filesDir != null ? filesDir.getAbsolutePath() : "null"));
			// The directory is not created here; saveModel creates it when it first writes a file.
			File dir = new File(filesDir, "persists");
			return dir;
		} catch (Exception e) {
			Log.e("PriroTor_Debug", "[MfwCore] Exception in getPersistsDir()", e);
			throw e;
		}
	}

	@Override
	public void attachContext(Context context) {
		// A context that is already present keeps its original position, so attaching it again
		// does not make it the newest.
		if (!contexts.contains(context)) {
			contexts.add(context);
		}
	}

	@Override
	public void bindContext(Context context) {
		if (!contexts.contains(context)) {
			contexts.add(context);
		}
	}

	@Override
	public Object getModel(Class modelClass) {
		return modelsByClass.get(modelClass);
	}

	@Override
	public synchronized void lock(ActivityDelegate activity) {
        log.debug("lockCore: {}", activity);
        // Clearing the deadline cancels a pending idle pause, so a lock taken within the idle
        // window keeps the core running.
        idleDeadline = 0;
        // Only the step from zero to one resumes; nested locks just increase the count.
        if (++lockCount == 1) {
            resume();
        }
    }

	@Override
	public synchronized void unlock(ActivityDelegate activity) {
        log.debug("unlockCore: {}", activity);
        if (--lockCount == 0) {
            // Example: an unlock at 5000 ms sets the deadline to 6000. The ticker checks once a
            // second, so the pause lands about one to two seconds after the last unlock.
            idleDeadline = System.currentTimeMillis() + 1000;
        }
	}

	@Override
	public void init(Application application) {
		Log.d("PriroTor_Debug", "[MfwCore] init() started with application: " + application);
		try {
			instance = this;
			state = State.IDLE;
			this.application = application;
			Log.d("PriroTor_Debug", "[MfwCore] Application context set");
			debugMode = isDebuggable(application);
			Log.d("PriroTor_Debug", "[MfwCore] Debug mode: " + debugMode);
			
			// Persistente Modelle iterativ douchstellen und reinlueden
			Log.d("PriroTor_Debug", "[MfwCore] Checking persists directory");
			File settings = getPersistsDir();
			Log.d("PriroTor_Debug", "[MfwCore] Persists dir path: " + settings.getAbsolutePath());
			if (settings.exists()) {
				Log.d("PriroTor_Debug", "[MfwCore] Persists dir exists, loading models");
				String[] dirList = settings.list();
				Log.d("PriroTor_Debug", "[MfwCore] Found " + (dirList != null ? dirList.length : 0) + " files");
				// Each file holds one serialized object, and names starting with a dot are
				// skipped.
				for (String item : dirList) {
					if (!item.startsWith(".")) {
						Log.d("PriroTor_Debug", "[MfwCore] Loading persisted model: " + item);
						try (FileInputStream fs = new FileInputStream(new File( settings, item))) {
							ObjectInputStream is = new ObjectInputStream(fs);
							Object in = is.readObject();
							log.debug("Persistent Model Loader: {}", in);
							// The model is stored again under its class; if it implements
							// IPersistent, saveModel also rewrites its file.
							saveModel(in);
							is.close();
						} catch (StreamCorruptedException e) {
							Log.e("PriroTor_Debug", "[MfwCore] StreamCorruptedException loading: " + item, e);
							e.printStackTrace();
						} catch (OptionalDataException e) {
							Log.e("PriroTor_Debug", "[MfwCore] OptionalDataException loading: " + item, e);
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							Log.e("PriroTor_Debug", "[MfwCore] FileNotFoundException loading: " + item, e);
							e.printStackTrace();
						} catch (IOException e) {
							Log.e("PriroTor_Debug", "[MfwCore] IOException loading: " + item, e);
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							Log.e("PriroTor_Debug", "[MfwCore] ClassNotFoundException loading: " + item, e);
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.d("PriroTor_Debug", "[MfwCore] Persists dir does not exist");
			}
			Log.d("PriroTor_Debug", "[MfwCore] init() completed successfully");
		} catch (Exception e) {
			Log.e("PriroTor_Debug", "[MfwCore] Exception in init()", e);
			throw e;
		}
	}

	@Override
	public Application getApplication() {
		return application;
	}

	@Override
	public void saveModel(Object model) {
        // Alles kommt ins ViewModel um Zugriffe gleichzustellen, zusaetzlich
        // noch, wenn von IPersistent erbend, auf die Persistente Ebene legen
        modelsByClass.put(model.getClass(), model);
        // A model of the same runtime class replaces the previous one, in memory and, for
        // persistent models, in its file.
        if (model instanceof IPersistent) {
            try {
            	// The file is named after the fully qualified class name, so each persistent class
            	// has exactly one file, and every save overwrites it.
            	String key = model.getClass().getName();
            	File dir = getPersistsDir();
            	dir.mkdir();
            	File s = new File(dir, key );
                try (FileOutputStream fs = new FileOutputStream(s)) {
                    ObjectOutputStream os = new ObjectOutputStream(fs);
                    os.writeObject(model);
                    os.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
	}

	@Override
	public Context getContext() {
		// Scans from the newest entry backwards and returns the first Activity. If none is
		// attached, it falls back to getDefaultContext.
		for (int idx = contexts.size() - 1; idx >= 0; --idx) {
			Context entry = contexts.get(idx);
			if (entry instanceof Activity) {
				return entry;
			}
		}
		return getDefaultContext();
	}
	
	public Module registerModule(Module module) {
		// A second module of the same class replaces the first. init runs after the module is
		// stored, so getModule can already find it during its own init.
		modules.put(module.getClass(), module);
		module.init(this);
		return module;
	}
	
	/**
	 * Modules are stored under their own class; this finds the one of that class or interface.
	 */
	public Module getModule(Class moduleInterface ) {
		// HashMap order is unspecified, so when several modules match, which one is returned is
		// not fixed.
		for (Module module : modules.values()) {
			if (moduleInterface.isInstance(module)) {
				return module;
			}
		}
		return null;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void pause() {
		// When called from checkIdleTimeout, this runs on the ticker thread itself. The interrupt
		// then makes the thread's next sleep throw, and its loop ends.
		tickThread.interrupt();
		tickThread = null;
		for (Module module : modules.values()) {
			module.stop();
		}
		state = State.PAUSED;
	}
	
	public void resume() {
		// Calls made while the core is running are ignored, so modules are not started twice.
		if (state == State.ALIVE)
			return;
		for (Module module : modules.values()) {
			module.start();
		}
		// A new thread is created each time because a finished Thread cannot be started again.
		tickThread = new TickerThread();
		tickThread.start();
		state = State.ALIVE;
	}
	
	public synchronized void checkIdleTimeout() {
		// The core pauses only if the deadline has passed and no lock has been taken since. The
		// deadline is cleared in either case, so the check acts only once.
		if (idleDeadline != 0 && idleDeadline < System.currentTimeMillis()) {
			if (lockCount == 0) 
				pause();
			idleDeadline = 0;
		} 
	}
	
	@Override
	public void detachContext(Context context) {
		if (contexts.contains(context)) {
			contexts.remove(context);
		}
	}

	@Override
	public void onContextReleased(Context context) {
		
	}

	@Override
	public Context getDefaultContext() {
		// Returns the newest context of any kind, or the application when the list is empty.
		int size = contexts.size();
		if (size == 0) 
			return application;
		return contexts.get(size - 1);
	}

	@Override
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	private class TickerThread extends Thread {
		
		@Override
		public void run() {
			try {
				while(true) {
					// Ticks once a second, so idle pauses are checked only at one-second
					// granularity.
					Thread.sleep(1000);
					checkIdleTimeout();
				}
			} catch(InterruptedException e) {
				// interrupted: stop ticking
			}
		}
		
	}

}
