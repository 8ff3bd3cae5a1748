/*
 * Shows a rotating banner of ads in a RelativeLayout with a ViewPager and a dot indicator at the
 * bottom. reloadData takes a JSON string or a list of maps, builds one View per ad whose
 * background image loads asynchronously, sets up the indicator and starts a background thread.
 * That thread moves the pager forward every two seconds on the UI thread. The adapter reads the
 * shared ads and views lists by position, and tapping a page stores the ad's "vid" and pushes the
 * "detail_tabbar" page. onDestroy stops the thread and clears both lists and the layout.
 */
package com.hp.marykay.channel.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.AppContext;
import com.hp.eos.android.image.DrawableLoadListener;
import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.BitmapUtils;
import com.hp.eos.android.utils.JSONUtil;
import com.hp.eos.android.utils.RealtimeDrawable;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.channel.widget.PageControllerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisementWidget extends AbstractUIWidget<AdvertisementModel> implements AdvertisementWidgetDelegate  {
	private RelativeLayout innerView;
	private ViewPager pager;
	/**
	 * Parallel to views: index i in views shows the image of the ad at index i, and the adapter
	 * takes its page count from this list.
	 */
	private List<Object> ads = new ArrayList<Object>();
	private List<View> views = new ArrayList<View>();
	private PaperHandler paperHandler;
	private PageControllerView controllerView;
	private Timer timer = new Timer();

	public AdvertisementWidget(AdvertisementModel model, PageSandbox pageSandbox) {
		super(model, pageSandbox);
		innerView = new RelativeLayout(RuntimeContext.getContext());
		pager = new ViewPager(RuntimeContext.getContext());
		innerView.addView(pager, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		pager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the page View itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public int getCount() {
				return ads.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, final int position) {
				((ViewPager) container).addView(views.get(position), 0);
				// Set again every time the page is instantiated, replacing the earlier listener;
				// position captures which ad this page belongs to.
				views.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each ad entry must be a Map; its "vid" is put into the app sandbox
						// before the detail page is pushed.
						Map map = (Map) ads.get(position);
						Object value = map.get("vid");
						getPageSandbox().getAppSandbox().put_value("vid", value);
						HashMap extras = new HashMap();
						extras.put("appId", getPageSandbox().getAppSandbox()
								.getManifest().getAppId());
						extras.put("pageId",
								"detail_tabbar");
						extras.put("sandbox", getPageSandbox());
						extras.put("toTop", false);
						getPageSandbox()
								.getAppSandbox()
								.getGlobalSandbox().appSwitchService
								.pushApp(new AppContext(extras));
					}
				});
				return views.get(position);
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}

			@Override
			public Parcelable saveState() {
				// Returning null means no pager state is saved or restored.
				return null;
			}

			@Override
			public void startUpdate(View container) {

			}

			@Override
			public void finishUpdate(View container) {

			}
		});
		controllerView = new PageControllerView(RuntimeContext.getContext(),
				pager);
		paperHandler = new PaperHandler();
	}

	@Override
	public void reloadData(Object data) {
		// Only a String or a List is accepted; anything else, including null, returns with nothing
		// built and the timer not started.
		if (data instanceof String) {
			ads = JSONUtil.toArrayList((String) data);
		} else if (data instanceof List<?>) {
			ads = (List<Object>) data;
		} else {
			return;
		}
		for (int i = 0; i < ads.size(); i++) {
			final View view = new View(RuntimeContext.getContext());
			final Map map = (Map) ads.get(i);
			String imageurl = (String) map.get("imageurl");
			// Loading is asynchronous, so the view is added blank and gets its background only if
			// the image loads; on failure it stays blank.
			pageSandbox.getAppSandbox().loadImage(imageurl, new DrawableLoadListener() {
				
				@Override
				public void onFailed() {
				}

				@Override
				public void onSucceed(RealtimeDrawable drawable) {
					view.setBackgroundDrawable(drawable);
				}
				
			});
			views.add(view);
		}
		// White dot images mark inactive pages and red dot images the current page of the
		// indicator.
		String path = pageSandbox.getFile("images/white_dot.png").getAbsolutePath();
		Bitmap emptyImage = BitmapUtils.loadDataImage(path);
		path = pageSandbox.getFile("images/red_dot.png").getAbsolutePath();
		Bitmap fullImage = BitmapUtils.loadDataImage(path);
		controllerView.setFullImage(fullImage);
		controllerView.setEmptyImage(emptyImage);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		innerView.addView(controllerView, params);
		AppSandbox appSandbox = getPageSandbox().getAppSandbox();
		// The window size is converted to the reference size and passed with the ads to lay out
		// one dot per ad.
		ESize size = appSandbox.scale.getRefSize(appSandbox.
				getGlobalSandbox().deviceService.getAppWindowSize());
		controllerView.init(size, ads);
		timer.start();
	}

	// Advances the pager to the next ad every two seconds until stopped.
	private class Timer extends Thread {
		private int current = 0;
		private int STATE_RUN = 1;
		private int STATE_STOP = 2;
		/**
		 * Starts stopped; start() switches to STATE_RUN before the thread runs, so the loop does
		 * not return at once.
		 */
		private int STATE = STATE_STOP;

		@Override
		public void run() {
			while (true) {
				synchronized (this) {
					// destory() only flips the state, so the thread exits at its next wake-up, up
					// to two seconds later.
					if (STATE == STATE_STOP) {
						return;
					}
					if (STATE == STATE_RUN) {
						// Wraps to the first page: with 3 ads, current runs 0, 1, 2, then resets
						// to 0.
						if (current == ads.size()) {
							current = 0;
						}
						RuntimeContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pager.getAdapter().notifyDataSetChanged();
								// current is advanced here on the UI thread, after the page change
								// is posted.
								pager.setCurrentItem(current++);
							}
						});
					}
				}

				try {
					// Sleeping outside the synchronized block lets destory() take the lock while
					// the thread waits.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public synchronized void start() {
			STATE = STATE_RUN;
			super.start();
		}

		public synchronized void destory() {
			STATE = STATE_STOP;
		}
	}

	/**
	 * Moves the pager to the index stored under "current" in the message's data bundle.
	 */
	private class PaperHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int current = msg.getData().getInt("current");
			Log.d(TAG, "handleMessage current is " + current);
			pager.getAdapter().notifyDataSetChanged();
			pager.setCurrentItem(current);
		}
	}

	@Override
	public View innerView() {
		return innerView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer before the lists are cleared, because its loop reads ads.size().
		timer.destory();
		ads.clear();
		views.clear();
		innerView.removeAllViews();
	}
}
