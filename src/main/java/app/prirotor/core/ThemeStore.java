/*
 * Persists one renderer theme per type and widget flag as a Java-serialized file under the app's
 * themes directory. loadTheme deserializes and prepares the saved theme, or builds a default when
 * no usable file exists. saveTheme writes the whole object back, replacing any earlier file.
 */
package app.prirotor.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

public class ThemeStore {

	private Context context;
	private RendererType rendererType;
	private File storageDir;
	private boolean widget;

	public ThemeStore(Context context, RendererTheme theme) {
		this.context = context;
		// Type and widget flag come from the theme, so a save lands in the file that loadTheme
		// reads for the same pair.
		this.rendererType = RendererType.from(theme.getClass());
		this.widget = theme.isWidget();
		this.storageDir = new File(context.getFilesDir(), "themes");
	}

	public ThemeStore(Context context, RendererType rendererType, boolean widget) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		if (rendererType == null) {
			throw new IllegalArgumentException();
		}

		this.context = context;
		this.rendererType = rendererType;
		this.widget = widget;
		this.storageDir = new File(context.getFilesDir(), "themes");
	}

	public RendererTheme loadTheme() {
		RendererTheme theme = null;

		File file = getThemeFile();
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				ObjectInputStream ois = new ObjectInputStream(in);
				theme = (RendererTheme)ois.readObject();
				ois.close();

				// init and migrate run only on deserialized themes. Any read, cast or preparation
				// failure falls back to defaults, and the bad file stays in place until the next
				// save.
				theme.init();
				theme.migrate();
			} catch (Exception e) {
				e.printStackTrace();
				theme = null;
			}
		}

		if (theme == null) {
			try {
				// Defaults need an accessible no-argument constructor; otherwise the reflection
				// errors surface as RuntimeException.
				theme = (RendererTheme)rendererType.getThemeClass().newInstance();
				if (widget) {
					theme.modifyAsWidget();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return theme;
	}

	public void saveTheme(RendererTheme theme) {
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		File file = getThemeFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Theme objects must be Serializable, or writeObject fails and the failure is rethrown
			// as an unchecked exception.
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(theme);
			oos.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public File getThemeFile() {
		// Widget themes add _w, so code X gives file X for the screen theme and X_w for the widget
		// theme.
		return new File(storageDir, rendererType.getCode() + (widget ? "_w" : ""));
	}
}
