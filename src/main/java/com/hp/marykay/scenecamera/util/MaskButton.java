/*
 * Builds one picker entry from a layout, sized by a scale factor. A click sends message 0 to the
 * handler, with the button as its obj. The type, flag and name are only stored here for whoever
 * receives that message. on and off paint the view's background, which shows only in the padding
 * frame around the icon.
 */
package com.hp.marykay.scenecamera.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hp.marykay.R;
import com.hp.marykay.scenecamera.handler.MaskButtonHandler;

/**
 * One entry of the mask or effect picker: its icon in a square of 72 design pixels. A click hands
 * this button to the handler; the chosen one shows a frame.
 */
public class MaskButton {

	public enum Type {
		MASK, EFFECT
	}

	private static final int SIZE = 72;

	private final Type type;
	private final Object flag;
	private final String name;
	private final View view;

	public MaskButton(Type type, Object flag, Context context, LinearLayout parent, final MaskButtonHandler handler, float scale, String name,
			Drawable icon) {
		this.type = type;
		this.flag = flag;
		this.name = name;
		// Inflating against the parent without attaching gives layout params of the parent's type,
		// which is why getLayoutParams() is non-null on the next lines.
		view = LayoutInflater.from(context).inflate(R.layout.scenecamera_maskbutton, parent, false);
		view.getLayoutParams().width = Math.round(SIZE * scale);
		// With scale 1.5 the square is round(72 x 1.5) = 108 pixels on each side.
		view.getLayoutParams().height = Math.round(SIZE * scale);
		// The frame is 3 design pixels but never less than one real pixel: scale 0.1 gives
		// round(0.3) = 0, which is raised to 1.
		int frame = Math.max(1, Math.round(3 * scale));
		view.setPadding(frame, frame, frame, frame);
		ImageView bg = (ImageView) view.findViewById(R.id.bg);
		bg.setImageDrawable(icon);
		bg.setContentDescription(name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(0, MaskButton.this));
			}
		});
	}

	public View getView() {
		return view;
	}

	public void on() {
		view.setBackgroundColor(Color.parseColor("#E6007E"));
	}

	public void off() {
		view.setBackgroundColor(Color.TRANSPARENT);
	}

	public Type getType() {
		return type;
	}

	public Object getFlag() {
		return flag;
	}

	public String getName() {
		return name;
	}
}
