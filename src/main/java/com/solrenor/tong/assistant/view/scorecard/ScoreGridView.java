/*
 * A plain GridView subclass with only the layout-inflation constructor, so XML layouts can name
 * it.
 */
package com.solrenor.tong.assistant.view.scorecard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 计分卡主表格，大小由ScoreCardView按行列数设置
 */
public class ScoreGridView extends GridView {

	public ScoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
