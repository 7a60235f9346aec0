/*
 * Base for sources that read events and tasks from content providers: subclasses supply getFolders
 * and queryEvents, and getResolver gives them the host app's content resolver.
 */
package sources;

import android.content.ContentResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prirotor.core.PrirotorCore;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.service.EventQuery;

public abstract class  EventSource
{
  public abstract List getFolders();
  public abstract List queryEvents(long minTime, long maxTime, String matchText, EventQuery.SortOrder sortOrder, List allFolders);

  /**
   * Calls getFolders again on every call and keys the folders by id; when two folders share an id,
   * the later one wins.
   */
  public Map getFolderMap()
  {
    Map folderMap = new HashMap();
    List<EventFolder> folders = getFolders();
    for(EventFolder folder: folders)
      folderMap.put(folder.getId(), folder);
    return folderMap;
  }

  private boolean active = true;
  
  protected ContentResolver getResolver()
  {
    return PrirotorCore.getHost().getContext().getContentResolver();
  }
}
