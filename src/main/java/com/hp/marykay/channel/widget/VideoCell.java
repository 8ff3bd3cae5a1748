/*
 * Lays out one video row in a RelativeLayout chained by view ids. A thumbnail sits on the left,
 * and the title is to its right with a duration line and a five-star ScoreView stacked under it.
 * An arrow follows the title, a divider runs along the bottom, and a full-width button lies on
 * top. Only the score is taken from the row map at construction. The title, duration, thumbnail
 * and click action are left for the owner to fill through the getters, and widths and margins
 * scale from the given size.
 */
package com.hp.marykay.channel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.view.StateButton;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class VideoCell extends RelativeLayout{

	private ImageView thumbnailImage;

	private TextView title;

	private TextView time;

	private ImageView arrowImageView;

	private ImageView lineImageView;

	private ScoreView scoreView;

	private StateButton clickButton;
	
	public VideoCell(Context context, PageSandbox pageSandbox, Map<String, Object> videoMap, ESize size) {
		super(context);
		// 初始化缩略图
		thumbnailImage = new ImageView(context);
		thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(OSUtils.dip2pix(80),
				OSUtils.dip2pix(60));
		// The left margin is a twenty-fifth of the row width: 16 px for a 400 px row.
		imageparams.setMargins((int) (size.width / 25f), 0, 0, 0);
		imageparams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(thumbnailImage, imageparams);
		// Ids 1001 to 1003 are the anchors that the later RIGHT_OF, BELOW and ALIGN_LEFT rules
		// refer to, so they must stay unique within the cell.
		thumbnailImage.setId(1001);

		// 标题
		title = new TextView(context);
		title.setSingleLine();
		title.setTextColor(Color.WHITE);
		title.getPaint().setFakeBoldText(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		// The title takes 60% of the row width, for example 240 px of 400, leaving room for the
		// thumbnail and arrow. Longer titles end in an ellipsis.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int) (size.width * 0.6f),
				LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, 1001);
		titleParams.setMargins((int) (size.width / 25f), OSUtils.dip2pix(5), 0, 0);
		addView(title, titleParams);
		title.setId(1002);

		time = new TextView(context);
		time.setTextColor(Color.parseColor("#5C5C5C"));
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams((int) (size.width * 0.6f),
				LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.BELOW, 1002);
		timeParams.addRule(RelativeLayout.ALIGN_LEFT, 1002);
		// Vertical gaps scale with row height: height / 20 here and height / 15 above the score,
		// which is 4 px and 5 px for an 80 px row.
		timeParams.setMargins(0, (int) (size.height / 20f), 0, 0);
		addView(time, timeParams);
		time.setId(1003);

		// 跳转image
		arrowImageView = new ImageView(context);
		arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		arrowImageView.setImageBitmap(pageSandbox.getAppSandbox().loadImage("images/arrow.png"));
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		arrowParams.addRule(RelativeLayout.RIGHT_OF, 1002);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowParams.setMargins(0, 0, (int) (size.width / 20f), 0);
		addView(arrowImageView, arrowParams);

		// 分割线
		lineImageView = new ImageView(context);
		lineImageView.setImageBitmap(pageSandbox.getAppSandbox().loadImage("images/line.png"));
		lineImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(lineImageView, lineParams);

		Bitmap gray = pageSandbox.getAppSandbox().loadImage("images/starbg.png");
		Bitmap half = pageSandbox.getAppSandbox().loadImage("images/starhalf.png");
		Bitmap solid = pageSandbox.getAppSandbox().loadImage("images/star.png");
		// 评分
		scoreView = new ScoreView(context, NumberUtils.toFloat(videoMap.get("score") == null ? "0" : videoMap.get("score")
				.toString()), 5, gray, half, solid);
		RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams((int) (size.width * 0.6f),
				LayoutParams.WRAP_CONTENT);
		scoreParams.addRule(RelativeLayout.BELOW, 1003);
		scoreParams.addRule(RelativeLayout.ALIGN_LEFT, 1003);
		scoreParams.setMargins(0, (int) (size.height / 15f), 0, 0);
		addView(scoreView, scoreParams);
		
		// 设置点击事件
		clickButton = new StateButton(context);
		// Two of the three drawables are fully clear and one is a translucent dark shade.
		clickButton.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)), new ColorDrawable(Color.argb(0, 0, 0, 0)), new ColorDrawable(Color.argb(100, 5, 5, 5)));
		// Added last, so it sits above every other child and takes taps for the whole row. Its
		// height is the row height from size.
		addView(clickButton, new LayoutParams(LayoutParams.MATCH_PARENT,(int)size.height));
	}
	public TextView getTitle() {
		return title;
	}
	public TextView getTime() {
		return time;
	}
	public ImageView getThumbnailImage() {
		return thumbnailImage;
	}
	public ImageView getArrowImageView() {
		return arrowImageView;
	}
	public ImageView getLineImageView() {
		return lineImageView;
	}
	public ScoreView getScoreView() {
		return scoreView;
	}
	public StateButton getClickButton() {
		return clickButton;
	}
	/**
	 * Replaces only the field that the getter returns; the button added in the constructor stays
	 * in the layout.
	 */
	public void setClickButton(StateButton clickButton) {
		this.clickButton = clickButton;
	}
}
