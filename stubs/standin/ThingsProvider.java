// Stand-in for the Things task app's provider (authority jp.ne.tordavel.things), another program
// on a phone: its task lists and tasks with the columns the app reads.
package standin;

public class ThingsProvider extends SqliteProvider {
	public static final String AUTHORITY = "jp.ne.tordavel.things";

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE tasklists (_id INTEGER PRIMARY KEY, title TEXT, fg_color INTEGER DEFAULT 0, gtask_id TEXT)",
				"CREATE TABLE tasks (_id INTEGER PRIMARY KEY, title TEXT, due INTEGER DEFAULT 0, tasklist_id INTEGER,"
						+ " status TEXT DEFAULT 'needsAction', sync_action TEXT DEFAULT '')" };
	}
}
