/*
 * Keeps one DayBoxWidget per grid cell and fills those boxes with calendar events. To date the
 * cells, callers set referenceTime and then call setBeginDay, which also marks days outside the
 * reference month. setEvents rebuilds every event block. layout places each box in its cell. draw
 * paints the boxes, then the grid lines, then highlighted event bars stretched across their row.
 * An optional GridBoxListener hears about each box as it is dated and as it is laid out.
 * setEvents, clearChildren and draw are synchronized on the widget, so a rebuild and a paint
 * cannot interleave.
 */
package jp.ne.tordavel.calpadc.renderer.widget;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.theme.BlockRendererTheme;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.calendar.render.RenderContext;

import sources.EventItem;

import util.CalendarUtils;

import app.calendar.widget.EventBoxWidget;

/**
 * 1か月分を並べるグリッド
 */
public class MonthGridWidget extends GridWidget {
	private static final Logger log = LoggerFactory.getLogger(MonthGridWidget.class);

	/**
	 * onBindBox fires once for each cell, in cell order, from setBeginDay; onLayoutBox fires from
	 * layout after the box has its bounds.
	 */
	public interface GridBoxListener {
		void onLayoutBox(MonthGridWidget e, DayBoxWidget box, RectF bounds);
		void onBindBox(DayBoxWidget box);
	}

	/**
	 * Holds columns * rows boxes; index i matches the grid's cell i.
	 */
	private DayBoxWidget[] dayBoxes;
	private List spanBoxes = new ArrayList();
	/**
	 * Holds only the text-visible bars of multi-day and all-day events; draw walks this list.
	 */
	private List eventBoxes = new ArrayList();
	private long beginDay;
	private GridBoxListener listener;
	private long referenceTime;

	public MonthGridWidget(RenderContext context, int columns, int rows, Direction dir) {
		super(context, columns, rows, dir);
		initBoxes(columns, rows, (BlockRendererTheme) context.getTheme());
	}

	private void initBoxes(int columns, int rows, BlockRendererTheme theme) {
		dayBoxes = new DayBoxWidget[columns * rows];
		initCells();
	}

	@Override
	public void layout(RectF rect) {
		super.layout(rect);

		// update rectangle of each day box.
		for (int i = 0; i < getCellCount(); i++) {
			RectF cell = getCell(i);
			dayBoxes[i].layout(cell);
			if (listener != null) {
				listener.onLayoutBox(this, dayBoxes[i], cell);
			}
		}
	}

	public void initCells() {
		BlockRendererTheme theme = (BlockRendererTheme) getTheme();
		setGridColor(theme.getBorderColor());
		setGridStrokeWidth(theme.getBorderWidth());
		// Each box starts in LEFT_DATE style, and setStyle can replace it later.
		for (int i = 0; i < getColumns() * getRows(); i++) {
			dayBoxes[i] = new DayBoxWidget(getContext());
			dayBoxes[i].setStyle(DayBoxWidget.Style.LEFT_DATE);
		}
		setBackgroundColor(theme.getBaseColor());
	}

	public DayBoxWidget getDayBox(int n) {
		return dayBoxes[n];
	}

	public DayBoxWidget[] getDayBoxes() {
		return dayBoxes;
	}

	public DayBoxWidget[] getBoxesInRow(DayBoxWidget basedBy) {
		int columns = getColumns();
		DayBoxWidget[] row = new DayBoxWidget[columns];
		// Integer division rounds the index down to the start of its row; e.g. index 17 with 7
		// columns gives base 14, so the row is boxes 14 to 20.
		int base = indexOfCell(basedBy.getBounds()) / columns * columns;
		for (int i = base; i < base + columns; i++) {
			row[i - base] = dayBoxes[i];
		}
		return row;
	}

	/**
	 * 指定した位置にあるdayBoxesを探し、indexをか返す。
	 */
	public int findBoxAt(float dx, float dy) {
		// Returns the first box whose bounds contain the point, or -1 if none do.
		for (int i = 0; i < dayBoxes.length; i++) {
			if (dayBoxes[i].getBounds().contains(dx, dy)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 先頭日付を指定してカレントの月を設定する。
	 * 
	 * @param beginDay 設定する月の開始日
	 */
	public void setBeginDay(long beginDay) {
		this.beginDay = beginDay;
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(referenceTime);
		// The focus month comes from referenceTime, so setReferenceTime must be called before
		// this.
		int focusMonth = day.get(Calendar.MONTH);

		day.setTimeInMillis(beginDay);
		for (int i = 0; i < getCellCount(); i++) {
			DayBoxWidget box = dayBoxes[i];
			box.setDate(day.getTimeInMillis());

			// A referenceTime of 0 means none was set, so no box is marked as belonging to another
			// month.
			if (referenceTime != 0) {
				box.setOtherMonth(day.get(Calendar.MONTH) != focusMonth);
			} else {
				box.setOtherMonth(false);
			}
			if (listener != null) {
				listener.onBindBox(box);
			}

			// Calendar.add steps one calendar day, so each box keeps the same local time across a
			// DST change.
			day.add(Calendar.DATE, 1);
		}
	}

	public void setAllHighlighted(boolean highlighted) {
		for (DayBoxWidget box : dayBoxes) {
			box.setDateBold(highlighted);
		}
	}

	public void setListener(GridBoxListener listener) {
		this.listener = listener;
	}

	public void setStyle(DayBoxWidget.Style style) {
		for (DayBoxWidget box : dayBoxes) {
			box.setStyle(style);
		}
	}

	public synchronized void setEvents(List events, List folders, boolean ignoreOtherMonth) {
		log.debug("setEvents: {} beginDay={}", events.size(), beginDay);

		// 一旦すべてのブロックを削除
		clearChildren();

		EventManager.syncFolders(folders, events, true);

		// theme.
		BlockRendererTheme theme = (BlockRendererTheme) getTheme();

		// This local beginDay hides the field and is read from the first box's date.
		long beginDay = dayBoxes[0].getDate();

		// skeleton widget to adjust order of blocks
		EventBoxWidget skeleton = new EventBoxWidget(getContext(), null, theme.getEventBoxTheme(), theme.getEventTextSize());

		int columns = getColumns();

		// イベントを週ごと・日ごとに日付枠へ配置する。
		for (EventItem eventItem : (List<EventItem>) events) {
			// Multi-day and all-day events are placed one week row at a time so their pieces line
			// up.
			if (eventItem.isSpanningDays() || eventItem.isAllDay()) {
				List subWeek = new ArrayList();
				EventBoxWidget prevBox = null;

				// 週ごとに調べる
				for (int i = 0; i < getRows(); i++) {
					// firstPart is this row's first piece; each later piece in the row points back
					// to it, and draw joins their bounds.
					EventBoxWidget firstPart = null;

					// inWeek stays false until the row's first piece exists, so that piece is
					// dimmed and the later ones are not.
					boolean inWeek = false;

					// 1日ごとに調べる
					for (int j = 0; j < columns; j++) {
						subWeek.clear();
						int k = i * columns + j;
						DayBoxWidget dayBox = dayBoxes[k];
						DayBoxWidget prevDayBox = null;
						if (j > 0) {
							prevDayBox = dayBoxes[k - 1];
						}

						if (eventItem.isWithin(dayBox.getDate())) {
							// Skips only this day once it holds more than 20 blocks; the event can
							// still land on other days.
							if (dayBox.getBlocks().size() > 20) {
								// blockが20個を超えていれば追加しない
								continue;
							}

							// add event to date
							dayBox.addEvent(eventItem);

							if (eventItem.getFolder().isTextVisible()) {
								EventBoxWidget box = prevBox = new EventBoxWidget(getContext(), eventItem, theme.getEventBoxTheme(), theme.getEventTextSize());
								eventBoxes.add(box);

								box.setDimmed(!inWeek);
								box.setDayBox(dayBox);

								if (firstPart == null) {
									firstPart = box;
								} else {
									box.setContinuation(firstPart);
								}

								// Finds where the same bar sits on the previous day, or -1 in the
								// first column.
								int pos = prevDayBox == null ? -1 : prevDayBox.getBlocks().indexOf(box);

								// 前の日から並びを踏襲してboxを配置する。
								List blocks = dayBox.getBlocks();
								// Adds pos skeletons after the existing blocks, then inserts the
								// bar at pos; e.g. pos 2 with one existing block gives [b, s, box,
								// s].
								if (pos >= 0) {
									// 前の日と同じ位置に配置する
									for (int k1 = 0; k1 < pos; k1++) {
										blocks.add(skeleton);
									}
									blocks.add(pos, box);
								} else {
									// 末尾に追加
									blocks.add(box);
								}
								inWeek = true;
							}
						}
					}
					// prevBox is the newest piece so far, so the last piece of each row is
					// highlighted and is the one draw paints.
					if (prevBox != null) {
						prevBox.setHighlighted(true);
					}
				}
			}
		}

		int firstDay = CalendarUtils.getDayNumber(beginDay);

		// 時刻指定のないイベントを調べる。
		for (EventItem eventItem : (List<EventItem>) events) {
			// Every event that does not span days, all-day ones included, is placed by its start
			// day alone.
			if (!eventItem.isSpanningDays()) {
				// 表示中の先頭日からの距離
				int startOffset = eventItem.getStartDay() - firstDay;
				
				// The offset picks the box directly; e.g. a first day number of 100 and a start
				// day of 103 gives box 3, and anything outside 0 to length - 1 is dropped.
				if (startOffset >= 0 && startOffset < dayBoxes.length) {
					DayBoxWidget dayBox = dayBoxes[startOffset];
					if (dayBox.getBlocks().size() > 20) {
						// blockが20個を超えていれば追加しない
						continue;
					}

					// add event to date
					dayBox.addEvent(eventItem);
					// The event is added to the day before this check, so the background colouring
					// still counts an event whose text is hidden.
					if (!eventItem.getFolder().isTextVisible()) {
						continue;
					}

					EventBoxWidget eventBox = new EventBoxWidget(getContext(), eventItem, theme.getEventBoxTheme(), theme.getEventTextSize());
					dayBox.addBlock(eventBox);
					dayBox.addEvent(eventItem);
					eventBox.setDayBox(dayBox);
					eventBox.setDimmed(true);
					eventBox.setHighlighted(true);
				}
			}
		}

		// 日付枠の背景色を更新
		for (int i = 0; i < dayBoxes.length; i++) {
			// Runs after all events are placed, so each colour reflects the day's full event list.
			dayBoxes[i].updateBgColor(folders, ignoreOtherMonth);
		}
	}

	public void setReferenceTime(long referenceTime) {
		this.referenceTime = referenceTime;
	}

	@Override
	public synchronized void clearChildren() {
		super.clearChildren();
		spanBoxes.clear();
		eventBoxes.clear();
		// Besides the grid's own children and both lists, each day box's blocks are emptied too.
		for (DayBoxWidget box : dayBoxes) {
			box.clearChildren();
		}
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		super.draw(canvas);

		for (DayBoxWidget box : dayBoxes) {
			if (box != null) {
				box.draw(canvas);
			}
		}

		drawGrid(canvas);

		// Highlighted bars are painted after the grid lines. Each copy is laid out over the union
		// of its own bounds and its first piece's bounds, and clipped to the union of the two
		// days' content areas, so one bar covers the row's run of days.
		for (EventBoxWidget box : (List<EventBoxWidget>) eventBoxes) {
			if (box.isHighlighted()) {
				EventBoxWidget copy = new EventBoxWidget(getContext(), box);
				EventBoxWidget cont = box.getContinuation();
				RectF bounds = box.getBounds();
				RectF clip = box.getDayBox().getContentBounds();
				if (cont != null) {
					bounds.union(cont.getBounds());
					clip.union(cont.getDayBox().getContentBounds());
				}
				canvas.save();
				canvas.clipRect(clip);
				copy.layout(bounds);
				copy.draw(canvas);
				canvas.restore();
			}
		}
	}
}
