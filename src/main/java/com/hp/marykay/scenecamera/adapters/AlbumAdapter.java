/*
 * Feeds a list view with one row per album, where each album is a map holding a "name" string and
 * a "photos" list of LuaImage. getView reuses or inflates the row layout and shows the first
 * photo's thumbnail. It then hands that same image to ImageLoader for the same view, and sizes the
 * avatar, labels and arrow through SizeUtil scaling. Tapping a row passes that album's photo list
 * to the fragment's showPhoto.
 */
package com.hp.marykay.scenecamera.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.marykay.R;
import com.hp.marykay.scenecamera.fragment.CameraFragment;
import com.hp.marykay.scenecamera.util.ImageLoader;
import com.hp.marykay.scenecamera.util.SizeUtil;

import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter{
	private Context context;
	private CameraFragment cameraFragment;
	/**
	 * getView reads "photos" as a list with at least one LuaImage and "name" as a String, so every
	 * map must carry both.
	 */
	private List<HashMap<String, Object>> albums;
	
	private ImageLoader imageLoader;
	
	public AlbumAdapter(Context context, CameraFragment cameraFragment, List<HashMap<String, Object>> albums){
		this.context = context;
		this.cameraFragment = cameraFragment;
		this.albums = albums;
		// The loader is built from the current activity's application context, not from the
		// context passed in.
		imageLoader = new ImageLoader(RuntimeContext.getCurrentActivity().getApplicationContext());
	}
	
	@Override
	public int getCount() {
		// A null album list gives an empty view instead of an exception.
		return albums!=null?albums.size():0;
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SizeUtil sz = SizeUtil.getInstance(context);
		if(convertView==null){
			// A new row is inflated only when there is no recycled one; every field below is
			// rewritten, so a recycled row takes on this album fully.
			convertView = LayoutInflater.from(context).inflate(R.layout.scenecamera_album, null);
		}
		@SuppressWarnings("unchecked")
		final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		@SuppressWarnings("unchecked")
		List<Object> photos = (List<Object>)(item.get("photos"));
		// The thumbnail is set at once, so a reused row shows this album's cover before
		// ImageLoader fills the same view.
		avatar.setImageDrawable(new BitmapDrawable(((LuaImage)(photos.get(0))).getThumbnail().getImage()));
		imageLoader.displayImage(((LuaImage)(photos.get(0))), avatar);

		View avatarArea = convertView.findViewById(R.id.avatarArea);
		
		// The cast requires the parent layout to give margin params; the width and height below
		// change this same params object.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) avatarArea.getLayoutParams();
		// Sizes are design units scaled per device, e.g. 90 becomes whatever sz.getScaledSize(90)
		// returns in pixels.
		avatarArea.getLayoutParams().width = sz.getScaledSize(90);
		avatarArea.getLayoutParams().height = sz.getScaledSize(90);
		mlp.setMargins(0, sz.getScaledSize(12), 0, sz.getScaledSize(10));
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText((String) item.get("name"));
		mlp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
		mlp.setMargins(sz.getScaledSize(100), sz.getScaledSize(41), 0, 0);
		
		TextView number = (TextView) convertView.findViewById(R.id.number);
		// The count is joined to a fixed suffix, e.g. 12 photos gives "12" followed by that
		// character.
		number.setText(String.valueOf(photos.size()+"张"));
		mlp = (ViewGroup.MarginLayoutParams) number.getLayoutParams();
		mlp.setMargins(sz.getScaledSize(100), sz.getScaledSize(61), 0, 0);
		
		ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
		mlp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		mlp.width = sz.getScaledSize(12);
		mlp.height = sz.getScaledSize(20);
		mlp.setMargins(0, sz.getScaledSize(45), 0, 0);
		
		
		// A new listener is made on each bind so it captures this position's item; a recycled row
		// never opens the album it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				cameraFragment.showPhoto((List<LuaImage>)(item.get("photos")));
			}
		});
		
		return convertView;
	}
}
