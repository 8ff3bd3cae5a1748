/*
 * Backs a script-facing CircleImageView. The source comes from the model, either as a path loaded
 * through the app sandbox or as a LuaImage bitmap. reloadImage stores it as originalImage, and
 * updateImageFrame scales it to the current frame and sets it on the view, posting to the main
 * thread when needed. applyViewFrame repeats the scaling on every resize. The image can be read
 * back as a LuaImage or as Base64 JPEG, and the "selected" accessors take the view's edited photo
 * instead.
 */
package com.hp.marykay.mycustomer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.image.DrawableLoadListener;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.BitmapUtils;
import com.hp.eos.android.utils.ColorUtils;
import com.hp.eos.android.utils.RealtimeDrawable;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.mycustomer.model.CircleImageModel;
import com.hp.marykay.mycustomer.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class CircleImageWidget extends AbstractUIWidget<CircleImageModel>
		implements CircleImageWidgetDelegate {
	protected static final String TAG = "CircleImageWidget";
	private Bitmap originalImage;
	private CircleImageView imageView;

	public CircleImageWidget(CircleImageModel model, PageSandbox pageSandbox) {
		super(model, pageSandbox);
	}

	/**
	 * Each styling property is optional and read with getValue(0, 0). An absent property keeps the
	 * view's default.
	 */
	@Override
	protected void onCreateView(Context context) {
		imageView = new CircleImageView(context);
		if (model.getBorderWidth() != null) {
			imageView.setBorderWidth(model.getBorderWidth().getValue(0, 0));
		}
		if (model.getMaskWidth() != null) {
			imageView.setMaskWidth(model.getMaskWidth().getValue(0, 0));
		}

		if (model.getMaskColor() != null) {
			imageView.setMashColor(ColorUtils.getColorFromObject(
					model.getMaskColor(), 1f, 0xFF000000));
		}

		if (model.getMaskAlpha() != null) {
			imageView.setMaskAlpha((int) model.getMaskAlpha().getValue(0, 0));
		}
		
		if(model.getOffsetX() != null){
			imageView.setOffsetX((int) model.getOffsetX().getValue(0, 0));
		}
		if(model.getOffsetY() != null){
			imageView.setOffsetY((int) model.getOffsetY().getValue(0, 0));
		}
		reload();
	}

	@Override
	public View innerView() {
		return imageView;
	}

	/**
	 * A null or empty source leaves the current image in place. A failed load does nothing.
	 */
	@Override
	public void reload() {
		Object value = model.getSrc();
		if (value == null) {
			return;
		}
		if (value instanceof String) {
			String imagePath = (String) value;
			if (StringUtils.isEmpty(imagePath)) {
				return;
			}
			pageSandbox.getAppSandbox().loadImage(imagePath,
					new DrawableLoadListener() {

						@Override
						public void onSucceed(RealtimeDrawable drawable) {

							// updateImageFrame handles being called from any thread.
							reloadImage(drawable.getBitmap());
						}

						@Override
						public void onFailed() {

						}
					});
		} else if (value instanceof LuaImage) {
			LuaImage luaImage = (LuaImage) value;
			Bitmap mbitmap = luaImage.getImage();
			if (mbitmap != null) {
				reloadImage(mbitmap);
			}
		}
	}

	@Override
	public Bitmap getImage() {
		return originalImage;
	}

	private void reloadImage(Bitmap bitmap) {
		originalImage = bitmap;
		updateImageFrame();
	}

	@Override
	protected void applyViewFrame(View view, ERect frame) {
		super.applyViewFrame(view, frame);
		updateImageFrame();
	}

	private void updateImageFrame() {
		// Before the first layout, the frame is null. The image is applied later through
		// applyViewFrame.
		final ERect frame = getCurrentRect();
		if (originalImage == null) {
			return;
		}
		if (frame == null) {
			return;
		}

		// Scaled into the frame using the model's scale mode and the sandbox scale factor.
		final Drawable drawable = BitmapUtils.scaleImage(originalImage,
				model.getScale(), null, (int) frame.width, (int) frame.height,
				pageSandbox.getAppSandbox().scale);
		// NaN means alpha is unset.
		if (!Float.isNaN(model.getAlpha())) {
			drawable.setAlpha(ColorUtils.toNativeAlpha(model.getAlpha()));
		}

		if (RuntimeContext.isMainThread()) {
			imageView.setImageDrawable(drawable);
		} else {
			imageView.post(new Runnable() {

				@Override
				public void run() {
					imageView.setImageDrawable(drawable);
				}
			});
		}

		// 处理锚点问题
		int gravity = Gravity.LEFT | Gravity.TOP;
		// A drawable with no gravity is given LEFT|TOP. An existing gravity is kept and used for
		// the padding.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			int drawableGravity = bd.getGravity();
			if (drawableGravity == 0) {
				bd.setGravity(gravity);
			} else {
				gravity = drawableGravity;
			}
		}
		// Right and bottom padding are the frame's surplus over the original bitmap, clamped at 0.
		// For example, a frame 200 tall with a bitmap 150 tall gives 50.
		if ((gravity & Gravity.FILL) <= 0) {
			int hGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
			int left = 0, top = 0;
			if (hGravity == Gravity.TOP) {
				top = Math.max(0,
						(int) frame.height - originalImage.getHeight());
			}
			if (vGravity == Gravity.LEFT) {
				left = Math.max(0, (int) frame.width
						- originalImage.getWidth());
			}
			imageView.setPadding(0, 0, left, top);
		}
	}

	/**
	 * This acts only when the model data is a String key. A String value becomes the source, any
	 * other value goes to the superclass, and any other key type is ignored.
	 */
	@Override
	public void setDataProvider(Map<?, ?> data) {
		if (model.getData() instanceof String) {
			Object value = data.get(model.getData());
			if (value instanceof String) {
				setData(value);
			} else {
				super.setDataProvider(data);
			}
		}
	}

	@Override
	public void setSrc(Object src) {
		model.setSrc(src);
		// The model is updated at once, but the reload runs on the UI thread.
		RuntimeContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reload();
			}
		});
	}

	@Override
	public void setScale(String scale) {
		// Only stored. It takes effect at the next updateImageFrame.
		model.setScale(scale);
	}

	@Override
	public String getImageBase64String() {
		Bitmap bitmap = getImage();
		if (bitmap != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			// Encoded as JPEG at quality 100, then Base64 with no line breaks. Returns null when
			// there is no image.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
			byte[] byte_arr = bao.toByteArray();
			return new String(Base64.encodeBase64(byte_arr));
		}
		return null;
	}

	@Override
	public void setData(Object value) {
		// A String source reloads on the calling thread. Map entries go through setSrc and
		// setScale.
		if (value instanceof String) {
			model.setSrc(value);
			reload();
		} else if (value instanceof Map) {
			Map<?, ?> data = (Map<?, ?>) value;
			Object text = data.get("src");
			if (text instanceof String) {
				setSrc(text.toString());
			}
			text = data.get("scale");
			if (text instanceof String) {
				setScale(text.toString());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageView != null) {
			// The drawable is cleared before the view's bitmap is recycled.
			imageView.setImageBitmap(null);
			if (imageView.mBitmap != null
					&& !imageView.mBitmap.isRecycled()) {
				imageView.mBitmap.recycle();
			}
		}

	}

	/*
	 * 加载选择的图片后，设置图片的原始信息
	 */
	@Override
	public void setImage(LuaImage img) {
		// Decodes on the calling thread. An OutOfMemoryError is logged and the previous image is
		// kept. A null decode clears originalImage but leaves the current drawable.
		File imgFile = img.getImageFile();
		if (imgFile != null && imgFile.exists() && imgFile.isFile()) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				reloadImage(bitmap);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, e.getLocalizedMessage()
						+ " - Unable to load image from: " + imgFile);
			}

		}
	}

	@Override
	public Object getSrc() {

		return model.getSrc();
	}

	@Override
	public String getScale() {
		return model.getScale();
	}

	@Override
	public String getPlaceholder() {
		return model.getPlaceholder();
	}

	@Override
	public LuaImage _LUA_getImage() {
		Bitmap bitmap = getImage();
		if (bitmap == null) {
			return null;
		}

		return LuaImage.create(bitmap);
	}

	public void setPlaceholder(String placeholder) {
		model.setPlaceholder(placeholder);
	}

	@Override
	public void release() {

	}

	/*
	 * 获取自定义操作产生的图片的路径
	 */
	@Override
	public String getSelectedImagePath() {
		return imageView.CreatNewPhoto();
	}

	/*
	 * 获取自定义图片操作产生的图片
	 */
	@Override
	public LuaImage getSelectedImage() {
		return LuaImage.initByPath(imageView.CreatNewPhoto());
	}

	/*
	 * 自定义图片操作编辑后返回图片的base64编码
	 */
	@Override
	public String getSelectedImageBase64String() {
		// Same encoding as getImageBase64String, applied to the view's edited bitmap.
		Bitmap bitmap = imageView.CreatNewPhoto_Bitmap();
		if (bitmap != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
			byte[] byte_arr = bao.toByteArray();
			return new String(Base64.encodeBase64(byte_arr));
		}
		return null;
	}

	@Override
	public void setRotate(Object obj) {
		// Only an Integer is accepted. Other number types are ignored.
		if (obj instanceof Integer) {
			int rotate = (Integer) obj;
			imageView.setRotate(rotate);
		}
	}

	@Override
	public void reSet() {
		imageView.reSet();

	}

}
