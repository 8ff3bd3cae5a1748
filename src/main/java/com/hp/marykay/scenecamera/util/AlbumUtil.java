package com.hp.marykay.scenecamera.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures from MediaStore, newest first.
 */
public class AlbumUtil {
	private static final String[] COLUMNS = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	private static final String ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";

	private Cursor query() {
		return RuntimeContext.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null, ORDER);
	}

	/**
	 * The newest picture, or null when there is none.
	 */
	public LuaImage getFirstImage() {
		Cursor cursor = query();
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? LuaImage.create(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * One map per bucket (folder), in the order of their newest pictures: "name" is the bucket's
	 * name, "photos" its pictures as LuaImages, newest first.
	 */
	public List<HashMap<String, Object>> load() {
		Map<String, HashMap<String, Object>> buckets = new LinkedHashMap<String, HashMap<String, Object>>();
		Cursor cursor = query();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					HashMap<String, Object> bucket = buckets.get(cursor.getString(1));
					if (bucket == null) {
						bucket = new HashMap<String, Object>();
						bucket.put("name", cursor.getString(2));
						bucket.put("photos", new ArrayList<LuaImage>());
						buckets.put(cursor.getString(1), bucket);
					}
					((List<LuaImage>) bucket.get("photos")).add(LuaImage.create(cursor.getString(0)));
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<HashMap<String, Object>>(buckets.values());
	}
}
