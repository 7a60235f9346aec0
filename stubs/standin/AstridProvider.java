// Stand-in for the Astrid task app's provider (authority com.todoroo.astrid), another program on
// a phone: its tasks table with the columns the app reads.
package standin;

public class AstridProvider extends SqliteProvider {
	public static final String AUTHORITY = "com.todoroo.astrid";

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE tasks (_id INTEGER PRIMARY KEY, title TEXT, dueDate INTEGER DEFAULT 0, completed INTEGER DEFAULT 0)" };
	}
}
