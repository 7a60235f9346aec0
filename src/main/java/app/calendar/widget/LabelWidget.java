/*
 * Draws a text label over a three-colour vertical gradient, with theme padding between the edges
 * and the text.
 */
package app.calendar.widget;

import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import app.calendar.render.RenderContext;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;

public class LabelWidget extends Renderer
{
	/** ラベルテキスト */
	private TextWidget label;

	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public LabelWidget(RenderContext context)
	{
		super(context);
		
		// テーマを取得
		FullDayRendererTheme theme = (FullDayRendererTheme)context.getTheme();
		
		// 背景のGradientDrawableを生成
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {
				theme.getLabelBgColor1(),theme.getLabelBgColor2(),theme.getLabelBgColor3()
			}
		);

		gradientDrawable.setDither(true);

		// 背景を設定
		setBackground(gradientDrawable);

		// 余白を設定
		setPadding(theme.getLabelPadding());
		
		// ラベルを生成
		label = new TextWidget(context);
		// A placeholder text gives the label a measured size through updateBounds before any real
		// text is set.
		label.setText("----");
		label.setTextColor(theme.getLabelTextColor());
		label.setTextSize(theme.getLabelTextSize());
		
		// サイズ情報を更新
		label.updateBounds();
		
		// 子要素を登録
		addChildren(label);
	}


	/* (非 Javadoc)
	 * @see app.calendar.widget.Renderer#layout(android.graphics.RectF)
	 */
	@Override
	public void layout(RectF bounds)
	{
		super.layout(bounds);
		
		// The label is pinned to the top left of the content bounds on each layout. setLabel
		// changes only the text, and the label is placed again at the next layout.
		label.alignTopLeft(getContentBounds());
	}


	/**
	 * @param text
	 */
	public void setLabel(String text)
	{
		label.setText(text);
	}
}
