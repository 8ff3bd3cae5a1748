/*
 * Draws a translucent caption bar for a ViewPager: a one-line title above a row of dot images, one
 * per page. The constructor builds the empty bar. The full and empty dot bitmaps must be set
 * through their setters, and the pager must have its adapter, before init is called, since init
 * reads both to create the dots. After init, each page selection lights that page's dot and shows
 * its title from ads.
 */
package com.hp.marykay.channel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hp.eos.android.adapter.ESize;

import java.util.List;
import java.util.Map;

public class PageControllerView extends LinearLayout {

	private Bitmap fullImage;

	private Bitmap emptyImage;

	private TextView title;

	private ViewPager pager;

	private LinearLayout indicator;

	public PageControllerView(Context context, ViewPager pager) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Alpha 100 of 255 over near-black, so the image behind shows through.
		setBackgroundColor(Color.argb(100, 5, 5, 5));
		this.pager = pager;
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		this.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		this.addView(indicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	}

	public void init(ESize size, final List<Object> ads) {
		// 底部点指示器布局
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			if (i == 0) {
				imageView.setImageBitmap(fullImage);
			} else {
				imageView.setImageBitmap(emptyImage);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Each dot gets a twentieth of the width on both sides. At 400 px wide that is 20 px
			// left and 20 px right.
			layoutParams.setMargins((int) (size.width / 20f), 0, (int) (size.width / 20f), 0);
			indicator.addView(imageView, layoutParams);
		}
		
		// This replaces any page listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int pos) {
				for (int i = 0; i < indicator.getChildCount(); i++) {
					if (pos == i) {
						((ImageView) indicator.getChildAt(i)).setImageBitmap(fullImage);
					} else {
						((ImageView) indicator.getChildAt(i)).setImageBitmap(emptyImage);
					}
				}
				// ads is indexed by page position, so it needs a title entry for every page. The
				// title stays empty until a page is first selected.
				Map<String, String> map = (Map<String, String>) ads.get(pos);
				title.setText(map.get("title"));
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public Bitmap getEmptyImage() {
		return emptyImage;
	}

	public void setEmptyImage(Bitmap emptyImage) {
		this.emptyImage = emptyImage;
	}

	public Bitmap getFullImage() {
		return fullImage;
	}

	public void setFullImage(Bitmap fullImage) {
		this.fullImage = fullImage;
	}
}
