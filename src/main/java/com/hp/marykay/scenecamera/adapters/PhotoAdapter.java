/*
 * Shows photos as a list of rows of three. build groups the flat LuaImage list into PhotoSet rows,
 * and getView binds each row's three ImageViews through ImageLoader at a square size derived from
 * the device width. A tap sends the chosen image file to the fragment. The adapter also tracks
 * scroll state: while scrolling, getView loads nothing, and when scrolling stops
 * notifyDataSetChanged rebinds the visible rows. Each row's tag holds the position it was last
 * bound to, so an unchanged row is returned without reloading.
 */
package com.hp.marykay.scenecamera.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.EOSMap;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.marykay.R;
import com.hp.marykay.scenecamera.fragment.CameraFragment;
import com.hp.marykay.scenecamera.util.BitmapUtil;
import com.hp.marykay.scenecamera.util.ImageLoader;
import com.hp.marykay.scenecamera.util.SizeUtil;

import java.util.LinkedList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter implements
		android.widget.AbsListView.OnScrollListener {
	
	public static interface OnLoaded {
		void process();
	}

	private Context context;
	private CameraFragment cameraFragment;

	private final List<PhotoSet> items;

	private ImageLoader imageLoader;

	private List<LuaImage> photoes;

	private Handler onLoadedHandler;

	private final int imageWidth;
	private final SizeUtil sizeUtil;

	/**
	 * Written by onScrollStateChanged and read by getView to decide whether to load images.
	 */
	private boolean isScrolling;

	/**
	 * One list row. img1 is always filled from the list; img2 and img3 can be null only in the
	 * final row.
	 */
	public static class PhotoSet {
		private LuaImage img1;
		private LuaImage img2;
		private LuaImage img3;

		public LuaImage getImg1() {
			return img1;
		}

		public LuaImage getImg2() {
			return img2;
		}

		public LuaImage getImg3() {
			return img3;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// On idle the flag clears and the data refresh makes getView bind the rows it skipped
		// while scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isScrolling = false;
			notifyDataSetChanged();
		} else {
			isScrolling = true;
		}
	}

	public void setHandler(Handler handler) {
		onLoadedHandler = handler;
	}

	/**
	 * Example: 7 images give row = 2 full sets (indexes 0–2 and 3–5), then a last set with img1 =
	 * index 6 and img2, img3 null. An empty list gives no sets.
	 */
	private static List<PhotoSet> build(List<LuaImage> imgs) {
		List<PhotoSet> sets = new LinkedList<PhotoSet>();

		// Collects file names of the full rows; a repeated name only prints to the console and the
		// set is still added.
		List<String> names = new LinkedList<String>();
		int size = imgs.size();
		int row = size / 3;
		for (int i = 0; i < row; i++) {
			PhotoSet set = new PhotoSet();
			set.img1 = imgs.get(3 * i);
			set.img2 = imgs.get(3 * i + 1);
			set.img3 = imgs.get(3 * i + 2);

			if(!names.contains(set.img1.getFileName())){
				names.add(set.img1.getFileName());
			}else{
				System.out.println(11);
			}
			
			if(!names.contains(set.img2.getFileName())){
				names.add(set.img2.getFileName());
			}else{
				System.out.println(11);
			}
			
			if(!names.contains(set.img3.getFileName())){
				names.add(set.img3.getFileName());
			}else{
				System.out.println(11);
			}
			
			sets.add(set);
		}

		// Handles the 1 or 2 images left over when the count is not a multiple of three.
		if (size > row * 3) {
			PhotoSet set = new PhotoSet();
			int i = row * 3;
			set.img1 = imgs.get(i);
			if (i + 1 < size) {
				set.img2 = imgs.get(i + 1);
			}
			if (i + 2 < size) {
				set.img3 = imgs.get(i + 2);
			}
			sets.add(set);
		}

		return sets;
	}

	public PhotoAdapter(Context context, CameraFragment cameraFragment,
			List<LuaImage> photoes) {
		this.context = context;
		this.cameraFragment = cameraFragment;

		this.photoes = photoes;
		items = build(photoes);

		sizeUtil = SizeUtil.getInstance(this.context);
		// The width is stored as a string in the sandbox "$deviceInfo" map; Integer.valueOf throws
		// if it is missing or not numeric.
		EOSMap deviceInfo = (EOSMap) GlobalSandbox.sandbox().get("$deviceInfo");
		int deviceWidth = Integer.valueOf((String) deviceInfo
				.get("device.resolutionWidth"));
		// Three equal squares share the width minus two scaled gaps; e.g. a width of 720 with a
		// gap of 3 gives (720 − 6) / 3 = 238, truncated by integer division.
		imageWidth = (deviceWidth - sizeUtil.getScaledSize(2) * 2) / 3;

		imageLoader = new ImageLoader(RuntimeContext.getCurrentActivity()
				.getApplicationContext());
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoSet ps = (PhotoSet) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.scenecamera_photo, null);
		}

		ImageView img1View = (ImageView) convertView.findViewById(R.id.img1);
		ImageView img2View = (ImageView) convertView.findViewById(R.id.img2);
		ImageView img3View = (ImageView) convertView.findViewById(R.id.img3);

		// While scrolling, a row recycled from another position hides its images instead of
		// showing stale ones. Its tag is left unchanged, so it is rebound once scrolling stops.
		if (isScrolling) {
			if (!Integer.valueOf(position).equals(convertView.getTag())) {
				img1View.setVisibility(View.INVISIBLE);
				img2View.setVisibility(View.INVISIBLE);
				img3View.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		// This row is already bound to this position, so nothing is reloaded.
		if (Integer.valueOf(position).equals(convertView.getTag())) {
			return convertView;
		} else {
			convertView.setTag(position);
		}

		// All slots start hidden; slots with no image in a short last row get no load call.
		img1View.setVisibility(View.INVISIBLE);
		img2View.setVisibility(View.INVISIBLE);
		img3View.setVisibility(View.INVISIBLE);

		imageLoader.displayImage(ps.getImg1(), img1View);
		if (ps.getImg2() != null) {
			imageLoader.displayImage(ps.getImg2(), img2View);
		}
		if (ps.getImg3() != null) {
			imageLoader.displayImage(ps.getImg3(), img3View);
		}

		// Every slot is forced to the same square side computed in the constructor.
		img1View.getLayoutParams().width = imageWidth;
		img1View.getLayoutParams().height = imageWidth;
		img2View.getLayoutParams().width = imageWidth;
		img2View.getLayoutParams().height = imageWidth;
		img3View.getLayoutParams().width = imageWidth;
		img3View.getLayoutParams().height = imageWidth;

		// One listener serves all three slots and picks the image by view id, from the PhotoSet
		// captured for this bind.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LuaImage img = null;
				switch (v.getId()) {
				case R.id.img1:
					img = ps.img1;
					break;
				case R.id.img2:
					img = ps.img2;
					break;
				case R.id.img3:
					img = ps.img3;
					break;
				}

				cameraFragment.onPictureChanged(img.getImageFile());
			}
		};
		img1View.setOnClickListener(listener);
		img2View.setOnClickListener(listener);
		img3View.setOnClickListener(listener);

		convertView.setTag(position);

		return convertView;
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions, and the second decodes with the
	 * sample size computed from them, so a large file is decoded at reduced resolution.
	 */
	private Bitmap load(LuaImage img) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(img.getPath(), options);
		Log.i("scenecamera",
				String.format("w = %s, h = %s", options.outWidth, options.outHeight));

		options.inSampleSize = BitmapUtil.computeSampleSize(options, -1, 62500);
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(img.getPath(), options);
		Log.i("scenecamera",
				String.format("w = %s, h = %s", bmp.getWidth(), bmp.getHeight()));
		return bmp;
	}

}
