/*
 * Declares what a circle image widget offers: setting and reading its source, scale and image,
 * reading the current or selected image as a path, Base64 string or LuaImage, rotating, and
 * resetting.
 */
package com.hp.marykay.mycustomer.widget;

import android.graphics.Bitmap;

import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.delegate.Delegate;

public interface CircleImageWidgetDelegate extends Delegate {

	Bitmap getImage();

	void setSrc(Object src);

	Object getSrc();

	void setScale(String scale);

	String getScale();

	String getPlaceholder();

	String getImageBase64String();

	void setImage(LuaImage img);

	LuaImage _LUA_getImage();

	String getSelectedImagePath();

	LuaImage getSelectedImage();

	String getSelectedImageBase64String();

	void setRotate(Object obj);

	void reSet();
}
