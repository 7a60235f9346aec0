/*
 * Lays out and draws one day cell: a header with the date number and abbreviated weekday, a
 * background colour and a stack of event blocks below the header. Callers set the date and the
 * other-month flag, add EventBoxWidgets with addBlock and the matching EventItems with addEvent,
 * then call layout. layoutContents places the header according to Style and stacks the blocks
 * downward. updateBgColor can later replace the background using event filters and folder colours.
 * Methods that touch the block list synchronize on this widget, so clearChildren cannot empty the
 * list while a draw or layout walks it.
 */
package jp.ne.tordavel.calpadc.renderer.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Time;

import app.calendar.render.RenderContext;

import app.calendar.widget.EventBoxWidget;
import app.calendar.widget.Renderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.ne.tordavel.calpadc.model.EventFilter;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.service.FilterSettings;
import jp.ne.tordavel.calpadc.theme.BlockRendererTheme;

import util.CalendarUtils;

import sources.EventItem;

/**
 * 日付ボックスの描画
 * 
 */
public class DayBoxWidget extends Renderer {

	public enum Style {
		DATE_THEN_DAYNAME, DAYNAME_THEN_DATE, DATE_THEN_DAYNAME_RIGHT, DAYNAME_THEN_DATE_RIGHT, LEFT_DATE_AND_RIGHT_DAYNAME, LEFT_DAYNAME_AND_RIGHT_DATE, LEFT_DATE, RIGHT_DATE, CENTER_DATE
	};

	private long dateMillis;

	/**
	 * Holds EventBoxWidget instances in insertion order; layout stacks them and draw paints them
	 * in this order.
	 */
	private List blocks;

	private TextWidget dateText;

	private TextWidget dayNameText;

	private Style style = Style.LEFT_DATE_AND_RIGHT_DAYNAME;

	private boolean otherMonth;

	private Paint borderPaint;

	/**
	 * The header rectangle, filled with the date background and underlined; layoutContents
	 * recomputes it.
	 */
	private RectF frameRect;

	private Paint bgPaint = new Paint();

	private boolean dirty = false;

	private int flags = 0;

	private boolean drawAllBlocks;

	/**
	 * The EventItems of this day; updateBgColor matches these against filters and folders.
	 */
	private List events = new ArrayList();

	public DayBoxWidget(RenderContext context) {
		super(context);
		blocks = new ArrayList();
		init(context);
	}

	private synchronized void drawAllBlocks(Canvas canvas) {
		for (Object block : blocks) {
			EventBoxWidget blockBox = (EventBoxWidget) block;
			// Clipping each block to its own bounds keeps long text from spilling onto the next
			// block, and save/restore removes the clip before the next one.
			canvas.save();
			canvas.clipRect(blockBox.getBounds());
			blockBox.draw(canvas);
			canvas.restore();
		}
	}

	private synchronized void drawVisibleBlocks(Canvas canvas) {
        // Spanning blocks are skipped here, and so are hidden ones.
        for (EventBoxWidget blockBox : (List<EventBoxWidget>) blocks) {
            if (blockBox.isSpanning()) {
                continue;
            }
            if (!blockBox.isVisible()) {
                continue;
            }
            canvas.save();
            canvas.clipRect(blockBox.getBounds());
            blockBox.draw(canvas);
            canvas.restore();
        }
	}

	private void init(RenderContext context) {
		BlockRendererTheme theme = (BlockRendererTheme) context.getTheme();
		// The padding is applied before any layout so that getContentBounds reflects the theme
		// inset.
		this.setPadding(theme.getDayBoxPadding());
		dateText = new TextWidget(context);
		dateText.getPaint().setFakeBoldText(true);
		dayNameText = new TextWidget(context);
		bgPaint.setColor(theme.getDateBgColor());
		borderPaint = new Paint();
		borderPaint.setColor(theme.getDateUnderBorderColor());
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	private void updateDateText() {
		BlockRendererTheme theme = (BlockRendererTheme) getTheme();
		final Time time = new Time();
		time.set(dateMillis);
		dateText.setText(String.valueOf(time.monthDay));
		int weekDayColor;
		switch (time.weekDay) {
		case 0: // 日曜
			weekDayColor = theme.getSundayDateColor();
			break;
		case 6: // 土曜
			weekDayColor = theme.getSaturdayDateColor();
			break;
		default:
			weekDayColor = theme.getDateColor();
		}
		// The other-month colour overrides weekday colouring unless it is transparent, which here
		// means that no colour was set.
		if (otherMonth && theme.getOtherMonthDateColor() != Color.TRANSPARENT) {
			weekDayColor = theme.getOtherMonthDateColor();
		}
		dateText.setTextColor(weekDayColor);
		// "%a" is the strftime abbreviated weekday name in the current locale.
		dayNameText.setText(time.format("%a"));
		dayNameText.setTextColor(weekDayColor);
		// Only the date-only styles hide the weekday name; in all other styles it stays visible.
		dayNameText.setVisible(style != Style.LEFT_DATE && style != Style.RIGHT_DATE);
	}

	private synchronized void layoutContents(RectF bounds) {
		BlockRendererTheme theme = (BlockRendererTheme) getTheme();
		dateText.setTextSize(theme.getDateTextSize());
		dateText.setPadding(0);
		dayNameText.setTextSize(theme.getDateTextSize());
		dayNameText.setPadding(0);
		RectF contentBounds = this.getContentBounds();
		RectF dateBounds = new RectF(contentBounds);
		// The header row spans the full content width and is one date-text-size tall, pushed down
		// by the upper space plus the background padding.
		dateBounds.top = bounds.top + theme.getDateUpperSpace() + theme.getDateBgPadding();
		dateBounds.bottom = dateBounds.top + theme.getDateTextSize();
		// The texts and colours are refreshed before updateBounds so that the measured widths
		// match the current date and locale.
		updateDateText();
		dayNameText.updateBounds();
		dateText.updateBounds();

		switch (style) {
		case DATE_THEN_DAYNAME:
			// 左寄せ、[日付][曜日(短縮)]
			dateText.alignTopLeft(dateBounds);
			// placeRightOf/placeLeftOf read the sibling's bounds, so that sibling must already be
			// aligned, which the order of each case ensures.
			dayNameText.placeRightOf(dateText.getBounds());
			break;
		case DAYNAME_THEN_DATE:
			// 左寄せ、[曜日(短縮)][日付]
			dayNameText.alignTopLeft(dateBounds);
			dateText.placeRightOf(dayNameText.getBounds());
			break;
		case DATE_THEN_DAYNAME_RIGHT:
			// 右寄せ、[日付][曜日(短縮)]
			dayNameText.alignRight(dateBounds);
			dateText.placeLeftOf(dayNameText.getBounds());
			break;
		case DAYNAME_THEN_DATE_RIGHT:
			// 右寄せ、[曜日(短縮)][日付]
			dateText.alignRight(dateBounds);
			dayNameText.placeLeftOf(dateText.getBounds());
			break;
		case LEFT_DATE_AND_RIGHT_DAYNAME:
			// 左上に「日にち」、右上に「曜日」を表示、[日付][曜日(短縮)]
			dateText.alignTopLeft(dateBounds);
			dayNameText.alignRight(dateBounds);
			break;
		case LEFT_DAYNAME_AND_RIGHT_DATE:
			// 左上に「曜日」、右上に「日にち」を表示、[曜日(短縮)][日付]
			dayNameText.alignTopLeft(dateBounds);
			dateText.alignRight(dateBounds);
			break;
		case LEFT_DATE:
			// 左上に「日にち」を表示、[日付]
			dateText.alignTopLeft(dateBounds);
			break;
		case RIGHT_DATE:
			// 右上に「日にち」を表示、[日付]
			dateText.alignRight(dateBounds);
			break;
		case CENTER_DATE:
			// 中央に「日にち」を表示、[日付]
			dateText.layout(contentBounds);
			// The centred date fills the whole content area at a font size equal to its shorter
			// side, so the header frame below reaches the bottom of that area.
			dateText.setTextSize(Math.min(contentBounds.height(), contentBounds.width()));
			dateText.setAutoAlign(TextWidget.AutoAlign.CENTER);
			break;
		default:
			break;
		}
		frameRect = new RectF(getBounds());
		// The header frame covers the full cell width from the top down to the date text plus the
		// background padding.
		frameRect.bottom = dateText.getBounds().bottom + theme.getDateBgPadding();
		float y = frameRect.bottom + theme.getDateLowerSpace();
		int blockCount = blocks.size();
		for (int i = 0; i < blockCount; i++) {
			EventBoxWidget block = (EventBoxWidget) blocks.get(i);
			// Each block is laid out across the content width at y, and y then advances by the
			// block's returned value plus the event spacing: with the frame bottom at 20, a lower
			// space of 2, a returned 12 and a spacing of 1, the next block starts at 35.
			y += block.layoutInRow(contentBounds.left, y, contentBounds.right) + theme.getEventSpacing();
		}
	}

	@Override
	public void layout(RectF bounds) {
		// super.layout runs first so that getContentBounds already reflects the new bounds when
		// the contents are placed.
		super.layout(bounds);
		layoutContents(bounds);
	}

	/**
	 * イベントブロックを追加
	 * @param block
	 */
	public synchronized void addBlock(EventBoxWidget block) {
		blocks.add(block);
	}

	/**
	 * 対応するイベントデータを追加
	 * @param event
	 */
	public void addEvent(EventItem event) {
		events.add(event);
	}

	/**
	 * 背景色の更新
	 * @param folders
	 * @param ignoreOtherMonth
	 */
	public void updateBgColor(List folders, boolean ignoreOtherMonth) {
		FilterSettings filterSettings = getContext().getFilterSettings();
		if (filterSettings != null) {
			List filtersBefore = filterSettings.getFiltersPrecededToFolderSettings();
			for (Iterator ite = filtersBefore.iterator(); ite.hasNext();) {
				EventFilter eventFilter = (EventFilter) ite.next();
				if (eventFilter.check(events)) {
					setBackgroundColor(eventFilter.getDayBgColor());
					return;
				}
			}
		}

		for (Iterator fite = folders.iterator(); fite.hasNext();) {
			EventFolder folder = (EventFolder) fite.next();

			// 1．月ブロックで表示バーの設定がONにします
			if (!folder.isVisible()) {
				continue;
			}

			// 2．同じ「フォルダー」の背景色優先表示スケジュールがある場合、
			// 背景色をこのフォルダーの色で表示します。
			// 3．「今日」の背景色の優先度は最も高いと設定しました。
			// 同じ「フォルダー」で背景色優先表示スケジュールがあっても、
			// 今日以外のブロックの背景色をこのフォルダーの色で表示します。
			for (Iterator ei = events.iterator(); ei.hasNext();) {
				EventItem addItem = (EventItem) ei.next();
				// An event belongs to a folder when its key equals the folder id; only days that
				// are not today and, unless ignoreOtherMonth is set, are not in another month take
				// the folder colour.
				if (addItem.getKey().equals(folder.getFolderId())) {
					boolean inOtherMonth = false;
					if (!ignoreOtherMonth) {
						inOtherMonth = isOtherMonth();
					}
					if (!isToday() && !inOtherMonth) {
						// A transparent folder colour counts as none, and the search goes on to
						// the next event and folder.
						if (folder.getDayBgColor() != Color.TRANSPARENT) {
							setBackgroundColor(folder.getDayBgColor());
							return;
						}
					}
				}
			}
		}

		// 4．月ブロックで表示バー設定OFF、または背景色優先表示スケジュールのない場合、
		// 同じ「フォルダー」の背景色優先設定のスケジュールがある場合、
		// 背景色をこの「フォルダー」の色で表示します。
		if (filterSettings != null) {
			List filtersAfter = filterSettings.getFiltersFollowedAfterFolderSettings();
			for (Iterator ite = filtersAfter.iterator(); ite.hasNext();) {
				EventFilter eventFilter = (EventFilter) ite.next();
				if (eventFilter.check(events)) {
					setBackgroundColor(eventFilter.getDayBgColor());
					return;
				}
			}
		}
	}

	public synchronized List getBlocks() {
		return blocks;
	}

	public long getDate() {
		return dateMillis;
	}

	public boolean isSameDay(long timeMillis) {
		return CalendarUtils.isSameDay(timeMillis, this.dateMillis);
	}

	public boolean isOtherMonth() {
		return otherMonth;
	}

	/**
	 * 「今日」フラグを確認、システム日付を利用
	 * @return 今日
	 */
	public boolean isToday() {
		// Both instants are turned into day numbers, so the result changes when the system clock
		// passes midnight, even for a cell that was built earlier.
		long now = CalendarUtils.getDayNumber(System.currentTimeMillis());
		long date = CalendarUtils.getDayNumber(dateMillis);
		return now == date;
	}

	public void setDrawAllBlocks(boolean drawAllBlocks) {
		this.drawAllBlocks = drawAllBlocks;
	}

	public void setOtherMonth(boolean otherMonth) {
		this.otherMonth = otherMonth;
		BlockRendererTheme theme = (BlockRendererTheme) getTheme();
		// The background is picked in this order: today, other month, Sunday (0), Saturday (6),
		// and otherwise the current-month colour.
		if (isToday()) {
			setBackgroundColor(theme.getTodayBgColor());
		} else {
			if (otherMonth) {
				setBackgroundColor(theme.getOtherMonthBgColor());
			} else {
				int dayOfWeekNo = CalendarUtils.getDayOfWeek(dateMillis);
				if (dayOfWeekNo == 0) {
					setBackgroundColor(theme.getSundayBgColor());
				} else if (dayOfWeekNo == 6) {
					setBackgroundColor(theme.getSaturdayBgColor());
				} else {
					setBackgroundColor(theme.getCurrentMonthBgColor());
				}
			}
		}
	}

	public void setDateBold(boolean bold) {
		dateText.getPaint().setFakeBoldText(bold);
	}

	public void setDateTextSize(float dateFontSize) {
		dateText.setTextSize(dateFontSize);
	}

	public void setDate(long dateMillis) {
		// updateDateText reads the current otherMonth and style, so those setters must be called
		// before this one for the text colour to match.
		this.dateMillis = dateMillis;
		updateDateText();
		BlockRendererTheme theme = (BlockRendererTheme) getTheme();
		if (isToday()) {
			setBackgroundColor(theme.getTodayBgColor());
		} else {
			// Days other than today are reset to transparent, which replaces any colour set
			// earlier by setOtherMonth; calling setOtherMonth after this method restores it.
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	@Override
	public synchronized void clearChildren() {
		// The events are cleared together with the blocks so that updateBgColor does not match
		// items left from an earlier fill.
		blocks.clear();
		events.clear();
		super.clearChildren();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (dateText == null) {
			return;
		}
		canvas.save();
		// Everything below is clipped to the cell so that text and blocks cannot draw into
		// neighbouring cells; the header fill goes first and the blocks last, on top.
		canvas.clipRect(getBounds());
		// 背景枠色を塗る
		canvas.drawRect(frameRect, bgPaint);
		// 日付の下に枠線を描く
		canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.right, frameRect.bottom, borderPaint);
		dateText.draw(canvas);
		dayNameText.draw(canvas);
		// drawAllBlocks also paints spanning and hidden blocks; the default path skips them.
		if (drawAllBlocks) {
			drawAllBlocks(canvas);
		} else {
			drawVisibleBlocks(canvas);
		}
		canvas.restore();
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DayBoxWidget[");
		sb.append(new Date(getDate()));
		sb.append(" ");
		for (Object block : blocks) {
			EventBoxWidget eBlock = (EventBoxWidget) block;
			sb.append(eBlock.getText()).append(" ").append(eBlock.getEvent()).append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
}
