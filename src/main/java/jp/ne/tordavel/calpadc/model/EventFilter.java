/*
 * Serializable rule pairing a keyword with colors and a flag. check decides whether the keyword
 * appears in any event, and the copy constructor duplicates all five fields.
 */
package jp.ne.tordavel.calpadc.model;

import java.io.Serializable;
import java.util.List;

import sources.EventItem;

public class EventFilter implements Serializable {
	private static final long serialVersionUID = 1l;

	private String keyword;
	private int fgColor;
	private int bgColor;
	private int dayBgColor;
	private boolean precedeEventFolderSettings;

	public EventFilter() {
		// do nothing
	}
	
	public EventFilter(EventFilter eventFilter) {
		keyword = eventFilter.keyword;
		bgColor = eventFilter.bgColor;
		fgColor = eventFilter.fgColor;
		dayBgColor = eventFilter.dayBgColor;
		precedeEventFolderSettings = eventFilter.precedeEventFolderSettings;
	}
	
	/**
	 * Case-sensitive substring search over each event's title, notes and location, in that order,
	 * returning true at the first hit. Null fields are skipped and an empty list gives false. An
	 * empty keyword matches any event that has at least one non-null field.
	 */
	public boolean check(List<EventItem> eventModelList) {
		for (EventItem event : eventModelList) {
			String title = event.getTitle();
			if (title != null && title.contains(keyword)) {
				return true;
			}
			String description = event.getNotes();
			if (description != null && description.contains(keyword)) {
				return true;
			}
			String location = event.getLocation();
			if (location != null && location.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	public int getBgColor() {
		return bgColor;
	}
	public int getDayBgColor() {
		return dayBgColor;
	}

	public int getFgColor() {
		return fgColor;
	}

	public String getKeyword() {
		return keyword;
	}

	public boolean isPrecedeEventFolderSettings() {
		return precedeEventFolderSettings;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	public void setDayBgColor(int dayBgColor) {
		this.dayBgColor = dayBgColor;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public void setPrecedeEventFolderSettings(boolean precedeEventFolderSettings) {
		this.precedeEventFolderSettings = precedeEventFolderSettings;
	}

}
