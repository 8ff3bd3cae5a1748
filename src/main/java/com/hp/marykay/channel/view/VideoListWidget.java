/*
 * Shows a scrolling list of video rows inside the page framework. reloadData swaps in a new list
 * of row maps, parsed from a JSON string or taken as a List, and tells the adapter to redraw. The
 * adapter's getView fills a reusable VideoCell from one row map, starts an asynchronous thumbnail
 * load and wires the cell's tap to open the detail page. The adapter and reloadData share the rows
 * list, and onDestroy empties it.
 */
package com.hp.marykay.channel.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.AppContext;
import com.hp.eos.android.image.DrawableLoadListener;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.JSONUtil;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.utils.RealtimeDrawable;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.channel.widget.VideoCell;

import org.apache.commons.lang.math.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频列表view
 */
public class VideoListWidget extends AbstractUIWidget<VideoListModel>
		implements VideoListWidgetDelegate {
	/**
	 * getView reads each entry as a Map<String, Object>; reloadData replaces the whole list.
	 */
	private List<Object> videoList = new ArrayList<Object>();
	private ListView listView;
	private Bitmap thumbnailImage;

	public VideoListWidget(final VideoListModel model, final PageSandbox pageSandbox) {
		super(model, pageSandbox);
		listView = new ListView(RuntimeContext.getContext());
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
		thumbnailImage = pageSandbox.getAppSandbox().loadImage("images/video.png");

		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Map<String, Object> map = (Map<String, Object>) videoList.get(position);
				// Rows span the window width and are 80 dp high. The size only shapes a cell when
				// it is first built.
				ESize size = new ESize(pageSandbox.getGlobalSandbox().deviceService.getAppWindowSize().width,
						OSUtils.dip2pix(80));
				VideoCell cell;
				if (convertView == null) {
					cell = new VideoCell(RuntimeContext.getContext(), getPageSandbox(), map, size);
				} else {
					// A recycled cell still holds the previous row's text, score and listeners, so
					// every field below is written again.
					cell = (VideoCell) convertView;
				}
				// 基本信息布置
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				
				cell.setGravity(Gravity.CENTER_VERTICAL);
				cell.getTitle().setText((String) map.get("title"));
				// length is taken as seconds and shown in minutes to one decimal: 125 gives 125 /
				// 60 * 10 = 20.83, which rounds to 21 and then becomes 2.1. A missing length shows
				// 0.0.
				float length = map.get("length") == null ? 0 : Float.parseFloat((String) map.get("length"));
				length = (float)Math.round(length / 60f * 10) / 10;
				cell.getTime().setText("时长 :  " + length + " 分钟");
				// The score is applied again because the cell's ScoreView was built with the score
				// of whichever row first created the cell. A missing or unparsable score becomes
				// 0.
				cell.getScoreView().setScore(NumberUtils.toFloat(map.get("score") == null ? "0" : map.get("score").toString()));
				// The placeholder is set first so a recycled cell does not keep the previous row's
				// thumbnail while the new one loads. The cell's tag is the row it shows, so a load
				// for a row it showed before is not drawn.
				cell.getThumbnailImage().setImageBitmap(thumbnailImage);
				cell.setTag(map);
				String imageUrl = (String)map.get("imageurl");
				pageSandbox.getAppSandbox().loadImage(imageUrl, new DrawableLoadListener() {
					public void onSucceed(RealtimeDrawable result) {
						if (pageSandbox != null && cell.getTag() == map) {
							cell.getThumbnailImage().setImageBitmap(result.getBitmap());
						}
					}

					// A failed load leaves the placeholder in place.
					public void onFailed() {
					}
				});
				// 点击添加事件
				cell.getClickButton().setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The context built below carries no video id, so the id travels in the
						// app sandbox under vid, written before pushApp.
						pageSandbox.getAppSandbox().put_value("vid", map.get("id"));
						HashMap<String, Object> context = new HashMap<String, Object>();
						context.put("appId", getPageSandbox().getAppSandbox().getManifest().getAppId());
						context.put("pageId",
								"detail_tabbar");
						context.put("sandbox", getPageSandbox());
						context.put("toTop", false);
						AppContext appContext = new AppContext(context);
						pageSandbox.getGlobalSandbox().appSwitchService.pushApp(appContext);
					}
				});
				return cell;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return videoList.size();
			}
		});

	}

	@Override
	public View innerView() {
		return listView;
	}

	@Override
	public void reloadData(Object data) {
		if (data instanceof String) {
			// A String is parsed as a JSON array. A List is used as is, not copied.
			videoList = JSONUtil.toArrayList((String) data);
		} else if (data instanceof List) {
			videoList = (List<Object>) data;
		}
		else{
			// Any other type, including null, keeps the current rows and skips the refresh.
			return;
		}
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clears the list in place; when reloadData was given a List, this is the caller's own
		// list.
		videoList.clear();
	}

}
