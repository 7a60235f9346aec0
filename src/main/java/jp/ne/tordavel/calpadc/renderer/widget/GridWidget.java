/*
 * Splits its bounds into a fixed grid of columns by rows with equal cell sizes and keeps one RectF
 * per cell, reused on every layout. Direction sets how cell indices are numbered, and getCell and
 * indexOfCell use that numbering. The grid lines are stroked only when gridVisible is set; the
 * widget draws no children.
 */
package jp.ne.tordavel.calpadc.renderer.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.calendar.render.RenderContext;

import app.calendar.widget.Renderer;

/**
 * ２次元のグリッド線を描画するウィジェット。<br>
 * このウィジェットは子を管理しません。
 * 
 */
public abstract class GridWidget extends Renderer {

	public enum Direction {
		LEFT_TO_RIGHT, TOP_TO_BOTTOM
	}

	private RectF[] cells;

	private Paint gridPaint;

	private Direction direction;

	private int columns;

	private int rows;

	private boolean gridVisible = false;

	public GridWidget(RenderContext context, int columns, int rows, Direction direction) {
		super(context);
		this.columns = columns;
		this.rows = rows;
		this.direction = direction;
		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		initCells();
	}

	private void initCells() {
		// The array is sized once from the constructor's counts, and layout only rewrites the
		// coordinates of these RectF objects.
		cells = new RectF[columns * rows];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new RectF();
		}
	}

	@Override
	public void layout(RectF rect) {
		super.layout(rect);
		float cellWidth = rect.width() / columns;
		float cellHeight = rect.height() / rows;
		int cell = 0;
		// TOP_TO_BOTTOM numbers the cells down each column (index = x*rows + y), and LEFT_TO_RIGHT
		// numbers them along each row (index = y*columns + x). With 7 columns and 6 rows, index 8
		// is row 1, column 1 left-to-right, but column 1, row 2 top-to-bottom.
		if (direction == Direction.TOP_TO_BOTTOM) {
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					float cellX = rect.left + x * cellWidth;
					float cellY = rect.top + y * cellHeight;
					cells[cell].top = cellY;
					cells[cell].left = cellX;
					cells[cell].right = cellX + cellWidth;
					cells[cell].bottom = cellY + cellHeight;
					cell++;
				}
			}
		} else {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < columns; x++) {
					float cellX = rect.left + x * cellWidth;
					float cellY = rect.top + y * cellHeight;
					cells[cell].top = cellY;
					cells[cell].left = cellX;
					cells[cell].right = cellX + cellWidth;
					cells[cell].bottom = cellY + cellHeight;
					cell++;
				}
			}
		}
	}

	protected void drawGrid(Canvas canvas) {
		for (RectF cell : cells) {
			canvas.drawRect(cell, gridPaint);
		}
	}

	/**
	 * An index outside 0 to columns*rows-1 throws ArrayIndexOutOfBoundsException.
	 */
	public RectF getCell(int index) {
		return cells[index];
	}

	public int getCellCount() {
		return columns * rows;
	}

	public int getColumns() {
		return columns;
	}

	public int indexOfCell(RectF cellBounds) {
		// Returns the first cell that fully contains the given rect, so a rect that crosses a cell
		// border yields -1.
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].contains(cellBounds)) {
				return i;
			}
		}
		return -1;
	}

	public int getRows() {
		return rows;
	}

	public void setGridColor(int gridColor) {
		gridPaint.setColor(gridColor);
	}

	public void setGridVisible(boolean gridVisible) {
		this.gridVisible = gridVisible;
	}

	public void setGridStrokeWidth(float gridStrokeWidth) {
		// The width is rounded to a whole pixel, so 1.4 becomes 1 and 1.5 becomes 2.
		gridPaint.setStrokeWidth(Math.round(gridStrokeWidth));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (gridVisible) {
			drawGrid(canvas);
		}
	}

}
