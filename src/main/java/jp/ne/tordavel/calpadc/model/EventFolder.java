/*
 * Serializable description of one folder of events, identified by the name of its EventSource
 * class plus a numeric id. equals, hashCode and getFolderId all derive from these two values, so
 * folders from different sources with the same id stay distinct. Color, customized color,
 * visibility, day background and access level are plain properties. write copies every field from
 * another folder, and the copy constructor relies on it.
 */
package jp.ne.tordavel.calpadc.model;

import android.provider.CalendarContract;

import java.io.Serializable;

import sources.EventSource;

public class EventFolder implements Serializable {
	private static final long serialVersionUID = 1l;

	private String eventDataSourceClassName;
    private String folderName;
    private long id;
    private int color;
    private int customizedColor;
	private String ownerAccount;
	private int accessLevel;
    /**
     * Both visibility flags start true, so a new folder is shown with its text.
     */
    private boolean visible = true;
    private boolean textVisible = true;
    private int dayBgColor = 0;

	public EventFolder(Class<? extends EventSource> dataSourceClass) {
		this.eventDataSourceClassName = dataSourceClass.getName();
	}

    @Override
	public boolean equals(Object o) {
		// Anything other than an EventFolder, including null, falls to Object.equals and so gives
		// false.
		if(o instanceof EventFolder) {
			EventFolder ef = (EventFolder)o;
			return ef.id == id && ef.eventDataSourceClassName.equals(eventDataSourceClassName);
		}
		return super.equals(o);
	}

	public int getAccessLevel() {
		return accessLevel;
	}

    public int getColor() {
		return color;
	}
    public int getCustomizedColor() {
		return customizedColor;
	}
    public int getDayBgColor() {
		return dayBgColor;
	}
    /**
     * A customized color of 0 means none was chosen, e.g. color 0xFF0000FF with customized color 0
     * gives 0xFF0000FF.
     */
    public int getEffectiveColor() {
    	return customizedColor == 0 ? color : customizedColor;
    }

    public String getEventDataSourceClassName() {
		return eventDataSourceClassName;
	}

	/**
	 * Joins class name and id with "-", e.g. "a.B" and 12 give "a.B-12"; hashCode hashes this so
	 * it agrees with equals.
	 */
	public String getFolderId() {
    	return eventDataSourceClassName + "-" + id;
    }

	public String getFolderName() {
		return folderName;
	}

	public long getId() {
		return id;
	}
	public String getOwnerAccount() {
		return ownerAccount;
	}

	@Override
	public int hashCode() {
		return getFolderId().hashCode();
	}

    /**
     * A folder whose access level was never set keeps 0 and so reads as not modifiable.
     */
    public boolean isModifiable() {
    	// Levels up to CAL_ACCESS_RESPOND are read-only.
    	return accessLevel > CalendarContract.Calendars.CAL_ACCESS_RESPOND;
    }
	
    public boolean isTextVisible() {
		return textVisible;
	}
	
    public boolean isVisible() {
        return visible;
    }
	
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setColor(int color) {
        this.color = color;
    }

    public void setCustomizedColor(int customizedColor) {
		this.customizedColor = customizedColor;
	}

    public void setDayBgColor(int dayBgColor) {
		this.dayBgColor = dayBgColor;
	}

    public void setEventDataSourceClassName(String eventDataSourceClassName) {
		this.eventDataSourceClassName = eventDataSourceClassName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
	}

	public void setVisible(boolean visible) {
        this.visible = visible;
    }

	@Override
	public String toString() {
		return "EventFolder(" 
    			+ eventDataSourceClassName
    			+ "," 
    			+ id 
    			+ ")";
	}

	/**
	 * Copies all fields, source class name and id included, so afterwards this folder equals the
	 * argument and has the same hash code.
	 */
	public void write(EventFolder eventFolder) {
		eventDataSourceClassName = eventFolder.eventDataSourceClassName;
		folderName = eventFolder.folderName;
        id = eventFolder.id;
        color = eventFolder.color;
        customizedColor = eventFolder.customizedColor;
        ownerAccount = eventFolder.ownerAccount;
        accessLevel = eventFolder.accessLevel;
        visible = eventFolder.visible;
        textVisible = eventFolder.textVisible;
        dayBgColor = eventFolder.dayBgColor;
	}

    /**
     * Takes the instance's runtime class name, so it matches the Class-based constructor only for
     * that exact class.
     */
    public EventFolder(EventSource source) {
    	this.eventDataSourceClassName = source.getClass().getName();
    }

    /**
     * Fields first take their declared defaults, then write overwrites every one of them.
     */
    public EventFolder(EventFolder eventFolder) {
		write(eventFolder);
    }
}
