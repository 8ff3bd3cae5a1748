/*
 * Draws a star rating as a label followed by two rows of star views stacked at the same spot. The
 * back row holds max gray stars and is built once. The front row is rebuilt by setScore with full
 * and half stars. Every star is sized to the gray bitmap, and if any of the three bitmaps is null
 * no stars are drawn.
 */
package com.hp.marykay.channel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.eos.android.context.RuntimeContext;

public class ScoreView extends RelativeLayout {

	private LinearLayout emptyScoreView;
	private LinearLayout valueScoreView;
	private TextView label;
	private Bitmap full;
	private Bitmap gray;
	private Bitmap half;

	public ScoreView(Context context, float score, int max, Bitmap grayStar, Bitmap halfStar, Bitmap fullStar) {
		super(context);
		setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		label = new TextView(context);
		label.setText("评分 : ");
		label.setTextColor(Color.parseColor("#5C5C5C"));
		addView(label, params);
		// Both star rows anchor to the right of this id, so they overlap exactly.
		label.setId(10001);

		emptyScoreView = new LinearLayout(RuntimeContext.getContext());
		emptyScoreView.setOrientation(LinearLayout.HORIZONTAL);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, 10001);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(emptyScoreView, params);

		valueScoreView = new LinearLayout(RuntimeContext.getContext());
		valueScoreView.setOrientation(LinearLayout.HORIZONTAL);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, 10001);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(valueScoreView, params);

		this.gray = grayStar;
		this.full = fullStar;
		this.half = halfStar;

		// Without all three bitmaps only the label is shown, and setScore then only clears the
		// front row.
		if (grayStar == null || fullStar == null || halfStar == null)
			return;

		LinearLayout.LayoutParams emptyParams;
		int width = grayStar.getWidth();
		int height = this.gray.getHeight();
		for (int i = 0; i < max; i++) {
			View cell = new View(RuntimeContext.getContext());
			cell.setBackgroundDrawable(new BitmapDrawable(this.gray));
			emptyParams = new LinearLayout.LayoutParams(width, height);
			emptyScoreView.addView(cell, emptyParams);
		}
		setScore(score);
	}

	public void setScore(float score) {
		valueScoreView.removeAllViews();
		if (gray == null || full == null || half == null)
			return;
		LinearLayout.LayoutParams valueParams;
		// Stars are counted by rounding, and a star turns half when its remainder is fractional.
		// 3.5 rounds to 4: remainders 3.5, 2.5 and 1.5 give full stars and 0.5 gives a half. 3.4
		// rounds to 3 and shows three full stars. A score of 0 or less shows none.
		int count = Math.round(score);
		for (int i = 0; i < count; i++) {
			View cell = new View(RuntimeContext.getContext());
			float remainder = score - i;
			if (remainder > 0 && remainder < 1)
				cell.setBackgroundDrawable(new BitmapDrawable(this.half));
			else {
				cell.setBackgroundDrawable(new BitmapDrawable(this.full));
			}
			// Sized to the gray star so each front star covers one back star.
			valueParams = new LinearLayout.LayoutParams(gray.getWidth(), gray.getHeight());
			valueScoreView.addView(cell, valueParams);
		}
	}

}
