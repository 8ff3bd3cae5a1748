/*
 * Plays one video full screen from a descriptor string that is parsed into a VideoInfo. A top
 * toolbar holds a back button, the title and a score button. A bottom control bar holds
 * play/pause, elapsed time, a seek bar and total time, and a hidden panel lets the user rate the
 * video. onCreate builds the views, resolves the descriptor, checks SQLite for an existing score
 * and sets the video path. The prepared callback then starts playback and a status thread. That
 * thread and the UI handlers share the `lock` monitor: the thread waits on it while paused, and
 * play, resume and teardown wake or interrupt it. A rating replaces the row in the `scores` table
 * for the video and user, then calls `goScore` in the page sandbox's Lua.
 */
package com.hp.marykay.channel.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.NativeActivityServiceImpl;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.view.StateButton;
import com.hp.eos.android.widget.ToolBarWidget;
import com.hp.marykay.R;
import com.hp.marykay.channel.model.VideoInfo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class VideoPlayerActivity extends Activity {

	/**
	 * Taken from NativeActivityServiceImpl.pageSandbox in onCreate, used by updateRate to run Lua,
	 * and set back to null in finish.
	 */
	public static PageSandbox pageSandbox;
	private VideoView videoView;
	private RatingBarView scoreview;
	private ToolBarView toolbar;
	private CtrlView ctrlView;
	private RelativeLayout container;
	private VideoInfo videoInfo;
	private static final String TAG = VideoPlayerActivity.class.getName();

	/**
	 * Shown in onCreate while the video loads. The prepared listener cancels it and the error
	 * listener dismisses it.
	 */
	private CancellableBusyDialog cancellableBusyDialog;
	/**
	 * Zero-length array used only as a monitor. The status thread holds it between refreshes and
	 * waits on it, and the play button, back button, seek and onResume take it to pause, notify or
	 * seek.
	 */
	private byte[] lock = new byte[0];

	/**
	 * Top bar. The back and score buttons get ids 20001 and 20002 so the title can be laid out
	 * RIGHT_OF one and LEFT_OF the other. Returning true from onTouchEvent consumes touches on the
	 * bar, so they never reach the container's show/hide listener.
	 */
	private class ToolBarView extends RelativeLayout {

		private StateButton back;
		private StateButton score;
		private TextView title;

		public ToolBarView(final VideoPlayerActivity activity) {
			super(activity);
			// The background is read as a classpath resource next to ToolBarWidget and decoded
			// before the stream is closed quietly.
			InputStream background = ToolBarWidget.class.getResourceAsStream("toolbar_bg.png");
			setBackgroundDrawable(new BitmapDrawable(background));
			IOUtils.closeQuietly(background);
			back = new StateButton(activity);
			back.setId(20001);
			back.setText("返回");
			back.setTextColor(Color.WHITE);
			back.setTextSize(15);
			back.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_icon_bg),
					getResources().getDrawable(R.drawable.top_icon_bg), new ColorDrawable(Color.argb(100, 5, 5, 5)));
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pauses under the lock so the status thread is not mid-refresh. Any exception
					// from the player is ignored so the activity still finishes.
					synchronized (lock) {
						try {
							if (videoView.isPlaying()) {
								videoView.pause();
							}
						} catch (Exception e) {

						}
					}

					// finish also clears pageSandbox, and the later onDestroy interrupts the
					// status thread.
					VideoPlayerActivity.this.finish();
				}
			});

			RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(OSUtils.dip2pix(70),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
			lpBack.setMargins(OSUtils.dip2pix(5), OSUtils.dip2pix(5), 0, 0);
			addView(back, lpBack);

			score = new StateButton(activity);
			score.setId(20002);
			score.setText("评分");
			score.setTextColor(Color.WHITE);
			score.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_icon_bg));
			score.setTextSize(15);
			// The button text doubles as its state: "评分" opens the rating panel, "取消" closes it,
			// and any other text locks the button as "已评分", greyed and disabled.
			score.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (score.getText().equals("评分")) {
						score.setText("取消");
						score.setTextColor(Color.WHITE);
						scoreview.setVisibility(View.VISIBLE);
						return;
					}

					if (score.getText().equals("取消")) {
						score.setText("评分");
						score.setTextColor(Color.WHITE);
						scoreview.setVisibility(View.GONE);
						return;
					}

					score.setText("已评分");
					score.setEnabled(false);
					score.setTextColor(Color.GRAY);
				}
			});

			RelativeLayout.LayoutParams lpScore = new RelativeLayout.LayoutParams(OSUtils.dip2pix(70),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpScore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpScore.addRule(RelativeLayout.CENTER_VERTICAL);

			lpScore.setMargins(0, OSUtils.dip2pix(5), OSUtils.dip2pix(5), 0);
			addView(score, lpScore);

			title = new TextView(activity);
			title.setSingleLine();
			title.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			title.setEllipsize(TextUtils.TruncateAt.END);

			RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTitle.addRule(RelativeLayout.RIGHT_OF, 20001);
			lpTitle.addRule(RelativeLayout.LEFT_OF, 20002);
			lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(title, lpTitle);
		}

		public TextView getTitle() {
			return this.title;
		}

		/**
		 * Consumes every touch so taps on the toolbar do not fall through and toggle the bars.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	/**
	 * Bottom control bar. The ids 90001-90003 anchor the elapsed label right of the button, the
	 * total label at the right edge, and the seek bar stretched between the two labels.
	 */
	private class CtrlView extends RelativeLayout {

		private Button ctrl;
		private TextView current;
		private TextView time;
		private SeekBar progressBar;

		public CtrlView(Context context) {
			super(context);
			setBackgroundColor(Color.argb(100, 5, 5, 5));
			ctrl = new Button(context);
			ctrl.setId(90001);
			ctrl.setBackgroundResource(android.R.drawable.ic_media_pause);
			RelativeLayout.LayoutParams ctrlLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ctrlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(ctrl, ctrlLayoutParams);
			ctrl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Holding the lock means notifyAll can come before start: the woken status
					// thread cannot run again until this handler leaves the block, by which time
					// isPlaying is true and it resumes refreshing. An exception still notifies so
					// the thread is not left waiting.
					synchronized (lock) {
						try {
							if (videoView.isPlaying()) {
								videoView.pause();
								ctrl.setBackgroundResource(android.R.drawable.ic_media_play);
							} else {
								lock.notifyAll();
								videoView.start();
								ctrl.setBackgroundResource(android.R.drawable.ic_media_pause);
							}
						} catch (Exception e) {
							lock.notifyAll();
						}

					}

				}
			});

			current = new TextView(context);
			current.setId(90002);
			current.setTextColor(Color.WHITE);
			current.setText("00:00");
			RelativeLayout.LayoutParams currentLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			currentLayout.addRule(RelativeLayout.RIGHT_OF, 90001);
			currentLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(current, currentLayout);

			time = new TextView(context);
			time.setId(90003);
			time.setTextColor(Color.WHITE);
			time.setText("00:00");
			RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(time, timeLayoutParams);

			progressBar = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setScrollBarStyle(android.R.style.Widget_ProgressBar_Horizontal);
			RelativeLayout.LayoutParams pgLayoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			pgLayoutParam.addRule(RelativeLayout.RIGHT_OF, 90002);
			pgLayoutParam.addRule(RelativeLayout.LEFT_OF, 90003);
			pgLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(progressBar, pgLayoutParam);
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The bar's max is set to the duration in onPrepared, so the seek target works
					// out to the progress itself. For example, max 200000 and progress 50000 give
					// 25.0 percent and a seek to 0.25 × 200000 = 50000 ms.
					double percent = seekBar.getProgress() * 100.0 / seekBar.getMax();

					synchronized (lock) {
						VideoPlayerActivity.this.videoView.seekTo((int) ((percent / 100) * videoView.getDuration()));
					}

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	/**
	 * Rating panel laid out under the toolbar at the right. It holds a hint label with the rating
	 * bar from the channel_video_ratingbar layout below it, and it consumes its own touches.
	 */
	private class RatingBarView extends RelativeLayout {

		public RatingBar ratingBar;

		public RatingBarView(Context context) {
			super(context);
			setBackgroundColor(Color.argb(100, 5, 5, 5));

			RelativeLayout panel = new RelativeLayout(context);
			LayoutParams panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			panelParams.addRule(CENTER_HORIZONTAL);

			TextView msg = new TextView(context);
			msg.setText("请点击星星来评分");
			msg.setTextColor(Color.WHITE);
			msg.setId(2001);
			panel.addView(msg, panelParams);

			panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			panelParams.addRule(BELOW, 2001);
			panelParams.addRule(CENTER_HORIZONTAL);
			RelativeLayout ratingBarLayout = (RelativeLayout) View.inflate(context, R.layout.channel_video_ratingbar, null);
			ratingBar = (RatingBar) ratingBarLayout.findViewById(R.id.rb);
			panel.addView(ratingBarLayout, panelParams);

			int padding = dipToPx(context, 8);
			setPadding(0, padding, padding, padding);
			// A maximum of 5 with half steps gives ratings from 0 to 5 in 0.5 increments.
			ratingBar.setMax(5);
			ratingBar.setProgress(0);
			ratingBar.setStepSize(0.5f);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				// Marks the video as graded, then stores the rating under the "$sn" value from the
				// global sandbox and hides the panel. updateRate also disables both the score
				// button and this bar.
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					videoInfo.setGrading(true);
					videoInfo.setGradeValue(rating);
					updateRate(videoInfo.getId(), GlobalSandbox.sandbox().get("$sn").toString(), rating);
					RatingBarView.this.setVisibility(View.GONE);
				}
			});

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_RIGHT);
			addView(panel, params);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	/**
	 * Resizes the bars on rotation. The toolbar becomes a seventh of the window height in
	 * landscape and of the width in portrait, so a 1080 px dimension gives 154 px. The rating
	 * panel becomes 0.6 of the width, so 720 px gives 432 px.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toolbar.getLayoutParams().height = (int) (CAPManager.getLastGlobalSandbox().deviceService
					.getPhoneWindowSize().height / 7f);
			scoreview.getLayoutParams().width = (int) (CAPManager.getLastGlobalSandbox().deviceService
					.getPhoneWindowSize().width * 0.6d);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			toolbar.getLayoutParams().height = (int) (CAPManager.getLastGlobalSandbox().deviceService
					.getPhoneWindowSize().width / 7f);
			scoreview.getLayoutParams().width = (int) (CAPManager.getLastGlobalSandbox().deviceService
					.getPhoneWindowSize().width * 0.6d);
		}

		// Asks for a new layout pass so the changed sizes take effect.
		videoView.requestLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		container = new RelativeLayout(VideoPlayerActivity.this);
		container.setFadingEdgeLength(0);
		container.setPadding(0, 0, 0, 0);
		this.setContentView(container);

		// Attached to the window's decor view so the busy overlay covers the whole screen until
		// preparation finishes or fails.
		cancellableBusyDialog = new CancellableBusyDialog(VideoPlayerActivity.this, "视频加载中...",
				(ViewGroup) this.getWindow().getDecorView());
		cancellableBusyDialog.show();

		toolbar = new ToolBarView(VideoPlayerActivity.this);
		// The toolbar height uses the same rule as onConfigurationChanged: a seventh of the height
		// in landscape and of the width otherwise.
		RelativeLayout.LayoutParams toolbarlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? CAPManager
						.getLastGlobalSandbox().deviceService.getPhoneWindowSize().height
						: CAPManager.getLastGlobalSandbox().deviceService.getPhoneWindowSize().width) / 7f));
		toolbar.setId(1001);
		container.addView(toolbar, toolbarlp);

		videoView = new VideoView(VideoPlayerActivity.this) {

		};
		RelativeLayout.LayoutParams videoViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoViewLayout.addRule(RelativeLayout.BELOW, 1001);

		RelativeLayout rl = new RelativeLayout(VideoPlayerActivity.this);
		container.addView(rl, videoViewLayout);

		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		rl.addView(videoView, videoParams);

		// On completion the activity finishes, then resets the bar and shows the play icon.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				VideoPlayerActivity.this.finish();
				ctrlView.progressBar.setMax(0);
				ctrlView.progressBar.setProgress(0);
				ctrlView.ctrl.setBackgroundResource(android.R.drawable.ic_media_play);
			}
		});
		// Returning false leaves the error to VideoView's default handling. This listener only
		// removes the busy overlay.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				cancellableBusyDialog.dismiss();
				return false;
			}
		});

		// Runs once the player can play. It starts playback, shows both bars, sizes the seek bar
		// to the duration in milliseconds and writes the total time into the right label.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(final MediaPlayer mp) {
				cancellableBusyDialog.cancel();
				mp.start();
				toolbar.setVisibility(View.VISIBLE);
				ctrlView.setVisibility(View.VISIBLE);
				ctrlView.progressBar.setMax(mp.getDuration());
				Date date = new Date(videoView.getDuration());
				// Formats elapsed milliseconds as a time of day in UTC, so hours are dropped. 125000
				// ms shows "02:05", and so does 3725000 ms.
				SimpleDateFormat simpDate = new SimpleDateFormat("mm:ss");
				simpDate.setTimeZone(TimeZone.getTimeZone("UTC"));
				String exacttime = simpDate.format(date);
				ctrlView.time.setText(exacttime);

				// Refreshes the progress once a second while playing and waits on the lock while
				// paused. A player prepared again ends the thread of the earlier preparation.
				if (statusthread != null) {
					statusthread.interrupt();
				}
				statusthread = new Thread() {
					@Override
					public void run() {
						// Starts the player again from this background thread before entering the
						// refresh loop.
						videoView.start();

						// Runs until an interrupt or an exception breaks out. wait() releases the
						// lock, so UI handlers can take it between refreshes. A paused video blocks
						// here until notifyAll from the play button or onResume.
						while (true) {
							synchronized (lock) {
								try {
									if (videoView.isPlaying()) {
										ctrlView.progressBar.setMax(mp.getDuration());
										ctrlView.progressBar.setProgress(videoView.getCurrentPosition());

										// The label is a view, so its text is set through post on
										// the UI thread. The progress value is set directly from
										// this thread.
										ctrlView.post(new Runnable() {

											@Override
											public void run() {
												Date date = new Date(videoView.getCurrentPosition());
												SimpleDateFormat simpDate = new SimpleDateFormat("mm:ss");
												simpDate.setTimeZone(TimeZone.getTimeZone("UTC"));
												String exacttime = simpDate.format(date);
												ctrlView.current.setText(exacttime);
											}
										});

										try {
											lock.wait(1000);// 1000 milliseconds
										} catch (InterruptedException e) {
											lock.notifyAll();
											break;
										}
									} else {
										try {
											lock.wait();
										} catch (InterruptedException e) {
											lock.notifyAll();
											break;
										}
									}
								} catch (Exception e) {
									lock.notifyAll();
									break;
								}
							}
						}

					}
				};
				statusthread.start();
			}
		});

		// Each touch that reaches the container toggles the toolbar and control bar together.
		// Touches on the three bars are consumed by their own onTouchEvent and never arrive here.
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a video there is no control bar, and the toolbar stays shown.
				if (ctrlView == null) {
					return false;
				}
				if (toolbar.getVisibility() == View.VISIBLE) {
					if (scoreview.getVisibility() == View.VISIBLE) {
						// With the panel open the button reads "取消", so the simulated click closes
						// the panel and restores "评分" before the bars hide.
						toolbar.score.performClick();
					}
					toolbar.setVisibility(View.GONE);
					ctrlView.setVisibility(View.GONE);
				} else {
					toolbar.setVisibility(View.VISIBLE);
					ctrlView.setVisibility(View.VISIBLE);
				}
				// Returning false on the down event means the rest of the gesture is not delivered
				// here, so one tap toggles once.
				return false;
			}
		});
		videoView.requestFocus();

		scoreview = new RatingBarView(VideoPlayerActivity.this);
		RelativeLayout.LayoutParams scoreviewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		scoreviewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scoreviewLayout.addRule(RelativeLayout.BELOW, 1001);

		container.addView(scoreview, scoreviewLayout);
		scoreview.setVisibility(View.GONE);

		// The video descriptor comes from the intent extra "param". Otherwise it comes from
		// NativeActivityServiceImpl.params: that map's "param" entry, or the object's own
		// toString(). Without either there is no descriptor.
		HashMap data = (HashMap) this.getIntent().getSerializableExtra("param");
		pageSandbox = NativeActivityServiceImpl.pageSandbox;

		String descriptor = null;

		if (data == null) {
			if (NativeActivityServiceImpl.params != null && NativeActivityServiceImpl.params instanceof HashMap) {
				descriptor = (String) ((HashMap) NativeActivityServiceImpl.params).get("param");
			} else if (NativeActivityServiceImpl.params != null) {
				descriptor = NativeActivityServiceImpl.params.toString();
			}
		} else {
			// An intent map is expected to contain "param". Its value's toString() becomes the
			// descriptor.
			descriptor = data.get("param").toString();
		}

		// An empty descriptor shows an alert and returns early. videoInfo, the video path and
		// ctrlView are then never set, and there is nothing to rate.
		if (StringUtils.isEmpty(descriptor)) {
			CAPManager.getLastGlobalSandbox().dialogService.alertAsync("", "对不起，没有可以播放的视频", "ok");
			this.toolbar.getTitle().setText("无视频");
			this.toolbar.score.setEnabled(false);
			return;
		}
		videoInfo = VideoInfo.parse(descriptor);
		this.toolbar.getTitle().setText(videoInfo.getTitle());

		// A downloaded video plays from its local file path, and any other from its URL.
		videoView.setVideoPath(videoInfo.isDown() ? videoInfo.getFilePath() : videoInfo.getUrl());

		// Only a video that is neither simple nor already marked graded is checked in the
		// database. A matching row for this video and user marks it graded.
		if (!(videoInfo.isSimple() || videoInfo.isGrading())) {
			String dbPath = videoInfo.getDbPath();

			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			if (db == null) {
				videoInfo.setGrading(false);
			} else {
				Cursor cursor = null;
				try {
					// The "$sn" value from the global sandbox identifies the user, the same key
					// updateRate writes under.
					cursor = db.rawQuery("select value from scores where vid=? and sn=?",
							new String[] { videoInfo.getId(), GlobalSandbox.sandbox().get("$sn").toString() });

					if (cursor.moveToFirst()) {
						videoInfo.setGrading(true);
					}
				} catch (Exception e) {
					Log.e(TAG, "error database :" + e.getMessage());
				} finally {
					// The cursor and database are closed whether the query worked or threw. A
					// query error is logged and leaves the graded flag unchanged.
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}

					if (db != null) {
						db.close();
						db = null;
					}
				}
			}
		}

		// An already rated video starts with the score button locked, matching its state after
		// updateRate.
		if (videoInfo.isGrading()) {
			toolbar.score.setText("已评分");
			toolbar.score.setTextColor(Color.GRAY);
			toolbar.score.setEnabled(false);
		}

		// The control bar is created only after a descriptor is found, at a seventh of the window
		// height and pinned to the bottom.
		ctrlView = new CtrlView(VideoPlayerActivity.this);
		RelativeLayout.LayoutParams avLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (CAPManager.getLastGlobalSandbox().deviceService.getPhoneWindowSize().height / 7f));

		avLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		avLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(ctrlView, avLayout);

		if (videoInfo.isSimple()) {
			// Alpha 0 hides the score button but keeps its space, so the title stays anchored
			// between the two buttons. Disabled, the hidden button takes no taps.
			toolbar.score.setAlpha(0);
			toolbar.score.setEnabled(false);
		}

	}
	
	/**
	 * Playback position saved by onPause when a playing video is paused.
	 */
	int currentPos; 
	
	/**
	 * Set only when onPause actually paused playback, so onResume resumes only in that case.
	 */
	boolean isPause;

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			currentPos = videoView.getCurrentPosition();
			videoView.pause();
			isPause = true;
		}
		
	}

	/**
	 * When the position reads 0, as after the surface is recreated, it seeks back to the saved
	 * position. Otherwise it restarts playback. notifyAll then wakes the status thread from its
	 * wait.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isPause) {
			if (videoView.getCurrentPosition() == 0) {
				videoView.seekTo(currentPos);
			} else {
				videoView.start();
			}
			isPause = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		} 
		
	}

	/**
	 * The progress thread from the latest preparation. It is replaced on each prepare and
	 * interrupted in onDestroy.
	 */
	Thread statusthread;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the status thread, which otherwise waits on the lock for good.
		if (statusthread != null) {
			statusthread.interrupt();
		}
	}

	/**
	 * Converts dip to pixels, rounding to nearest by adding 0.5 before truncation. For example, 8
	 * dip at density 1.5 gives 12.5, which becomes 12.
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Deleting before inserting keeps a single row per video id and user, so a new score replaces
	 * an earlier one. The Lua call and the button lock still run when the write throws, since the
	 * SQLException is only logged.
	 */
	private void updateRate(String vid, String userSN, float score) {
		String dbPath = videoInfo.getDbPath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		try {
			db.delete("scores", "vid = ? and sn = ?", new String[] { vid, userSN });
			ContentValues values = new ContentValues();
			values.put("vid", vid);
			values.put("sn", userSN);
			values.put("value", score);
			db.insert("scores", null, values);
		} catch (SQLException sqle) {
			Log.w(TAG, "Unable to update the score for video: " + vid, sqle);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// The id and score are concatenated unquoted into the Lua source. Id "12" with score 3.5
		// gives "goScore(12,3.5)".
		pageSandbox.runLuaBufferDirect("goScore(" + vid + "," + score + ")", "video player");

		this.toolbar.score.setText("已评分");
		this.toolbar.score.setTextColor(Color.GRAY);
		this.toolbar.score.setEnabled(false);
		this.scoreview.ratingBar.setEnabled(false);
	}

	/**
	 * Clears the static sandbox reference after finishing so it is not kept past this screen.
	 */
	@Override
	public void finish() {
		super.finish();
		pageSandbox = null;
	}

	/**
	 * Swallows the first press of the hardware back key. Leaving the screen is then through the
	 * toolbar's back button or the end of the video.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true; // Consume the event
		}
		return super.onKeyDown(keyCode, event);
	}
}
