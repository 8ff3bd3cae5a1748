/*
 * Shows video downloads in a two-group expandable list, group 0 for tasks still downloading and
 * group 1 for finished ones, and keeps a Lua-side task record in step through the ILuaFunction
 * proxy. Tasks enter the downloading list from setTasks, which restores saved entries without
 * starting them, or from onFront, which takes a task handed over in the app sandbox under "task"
 * and starts it. Each visible row is tied to its task through the row's tag and the task's view,
 * so DownloadTaskListenerImpl can redraw that row's progress. A finished task moves to the
 * downloaded list on the UI thread. Group positions 0 and 1 index the downloading and downloaded
 * lists directly, and the adapter, the listener and the click handlers all read and change those
 * two lists.
 */
package com.hp.marykay.channel.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.image.DrawableLoadListener;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.BitmapUtils;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.utils.RealtimeDrawable;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.luajava.proxy.LuaProxyBuilder;
import com.hp.marykay.R;
import com.hp.marykay.channel.utils.DownloadTask;
import com.hp.marykay.channel.utils.DownloadTaskListener;
import com.hp.marykay.channel.utils.VideoDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class ManagementWidget extends
        AbstractUIWidget<ManagementModel> implements ManagementWidgetDelegate {

    /**
     * Returned by innerView; group header heights are derived from its current height.
     */
    public ExpandableListView listView;

    /**
     * List order is display order within each group. addDownloadingTask refuses an id already
     * present in either list.
     */
    public List<VideoDownloadTask> downloading = new ArrayList<VideoDownloadTask>();
    public List<VideoDownloadTask> downloaded = new ArrayList<VideoDownloadTask>();

    public BaseExpandableListAdapter expandableListAdapter;

    /**
     * Receives addTask, deleteTask, updateProgress and updateStatus calls keyed by task id, so the
     * page's script sees every change made here.
     */
    private ILuaFunction sub;

    public ManagementWidget(ManagementModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);

        // The proxy is built over the page sandbox's Lua state and envRef, so each ILuaFunction
        // call is routed into that page's scripting environment.
        sub = (ILuaFunction) LuaProxyBuilder.buildProxy(ILuaFunction.class,
                pageSandbox.getState(), getPageSandbox().envRef);

        listView = new ExpandableListView(RuntimeContext.getContext());
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.TRANSPARENT);

        // The anonymous subclass supplies the header and row views, while group and child counts
        // come from DefalutBaseExpandableListAdapter.
        expandableListAdapter = new DefalutBaseExpandableListAdapter() {

            @SuppressWarnings({ "deprecation", "static-access" })
            @Override
            public View getGroupView(final int groupPosition,
                    final boolean isExpanded, View convertView, ViewGroup parent) {
                // A recycled header is emptied and rebuilt on every call, so no child views pile
                // up across binds.
                if(convertView == null) {
                    convertView = new RelativeLayout(
                            RuntimeContext.getContext());
                }
                
                ((RelativeLayout)convertView).removeAllViews();

                convertView.setBackgroundResource(R.drawable.share_background_repeat);
                convertView.setPadding(0, 0, 0, 0);
                
                // The header height is one twelfth of the list height, for example 100 px when the
                // list is 1200 px tall. Before the list is laid out, getHeight() is 0, so the
                // delayed redraw in onFront rebinds the headers with a real height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        listView.getHeight() / 12));

                View line = new View(RuntimeContext.getContext());
                // The fixed id 10000 lets the label below be placed RIGHT_OF this 3 dip bar.
                line.setId(10000);
                line.setBackgroundColor(Color.parseColor("#f4f4f4"));
                ((RelativeLayout) convertView).addView(line,
                        new RelativeLayout.LayoutParams(OSUtils.dip2pix(3),
                                RelativeLayout.LayoutParams.MATCH_PARENT));

                TextView textView = new TextView(RuntimeContext.getContext());
                // Group 0 gets the "loading" label; any other group gets the "loaded" label.
                textView.setText(groupPosition == 0 ? textView.getContext()
                        .getString(R.string.mw_lable_loading) : textView
                        .getContext().getString(R.string.mw_lable_loaded));
                textView.setTextColor(Color.parseColor("#222222"));
                textView.setTextSize(17);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, 10000);

                ((RelativeLayout) convertView).addView(textView, params);
                // isExpanded is the state at the time this header was bound, so a click toggles
                // the group from that state.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isExpanded) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                    }
                });

                return convertView;
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getChildView(int groupPosition, final int childPosition,
                    boolean isLastChild, View convertView, ViewGroup parent) {
                // A new row is inflated only when nothing is recycled. A reused row keeps its old
                // children, so every field below is reset on each bind.
                if(convertView == null) {
                    convertView = View.inflate(RuntimeContext.getContext(),
                            R.layout.channel_download_item, null);
                }
                
                View view = convertView;
                
                
                // Rows alternate colours: even positions are white and odd positions light grey.
                view.setBackgroundColor(Color
                        .parseColor(childPosition % 2 == 0 ? "#ffffff" : "#f4f4f4"));
                final ProgressBar progressBar = (ProgressBar) view
                        .findViewById(R.id.progressBar);
                final TextView progressText = (TextView) view
                        .findViewById(R.id.progressText);
                final ImageView imageView = (ImageView) view
                        .findViewById(R.id.viewimage);
                final TextView time = (TextView) view.findViewById(R.id.time);
                final TextView title = (TextView) view.findViewById(R.id.title);
                final TextView size = (TextView) view.findViewById(R.id.size);
                final ImageView btn_ctrl = (ImageView) view
                        .findViewById(R.id.btn_ctrl);
                final ImageView btn_delete = (ImageView) view
                        .findViewById(R.id.btn_delete);
                // The percentage text is hidden in every row, so only the bar shows progress.
                progressText.setVisibility(View.GONE);

                btn_delete.setBackgroundResource(R.drawable.channel_delete);

                // Group 0 row: a task that is still downloading, taken from the downloading list
                // by child position.
                if (groupPosition == 0) {
                    final VideoDownloadTask showingTask = downloading
                            .get(childPosition);

                    // 清除ui上关联
                    VideoDownloadTask oldTask = (VideoDownloadTask) view
                            .getTag();
                    // The task this recycled row showed before is unlinked, so its progress
                    // updates stop writing into a row that now shows another task.
                    if(oldTask != null) {
                        oldTask.setView(null);
                    }
                    
                    // 设置ui的关联
                    showingTask.setView(view);
                    // The tag records which task owns the row. The next bind uses it to unlink
                    // that task, and the image callback uses it to check the row still shows this
                    // task.
                    view.setTag(showingTask);

                    // The duration is divided by 60 and shown to one decimal place. For example,
                    // "754" gives 12.566…, Math.round(125.66) is 126, and 126 / 10f gives 12.6. A
                    // null duration shows 0.0.
                    float minutes = (showingTask.getDuration() == null ? 0
                            : (Float.parseFloat(showingTask.getDuration()) / 60));
                    time.setText(view.getContext().getString(
                            R.string.mw_lable_loading_process,
                            String.valueOf(Math.round(minutes * 10) / 10f)));
                    // The placeholder stays in place until the icon loads. onFailed does nothing,
                    // so a failed load leaves the placeholder.
                    imageView.setImageBitmap(placeholder);
                    getPageSandbox().getAppSandbox().loadImage(
                            showingTask.getIcon(), new DrawableLoadListener() {

                                @Override
                                public void onSucceed(RealtimeDrawable drawable) {
                                    // A recycled row that shows another task by now keeps its image.
                                    if (view.getTag() == showingTask) {
                                        imageView.setImageBitmap(drawable
                                                .getBitmap());
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                    title.setText(showingTask.getTitle());
                    // The size string is shown as given, followed by " M".
                    size.setText("大小:" + showingTask.getSize() + " M");

                    progressBar.setMax(100);
                    // Long.MIN_VALUE or 0 marks an unknown total size. In that case the percentage
                    // is worked out from the size field, read as megabytes.
                    if (showingTask.getTotalSize() != Long.MIN_VALUE && showingTask.getTotalSize() != 0) {
                        // For example, 5,242,880 bytes done of 20,971,520 gives 25 percent.
                        int percent = (int) ((showingTask.getCurrentSize() * 100.0f) / showingTask
                                .getTotalSize());
                        progressBar.setProgress(percent);
                        progressText.setText(percent + "%");
                    } else {
                        float sizeMb = showingTask.getSize() == null ? showingTask
                                .getTotalSize() : Float
                                .parseFloat(showingTask.getSize());
                        // For example, a size of "12.5" gives 12.5 × 1024 × 1024 = 13,107,200
                        // bytes, so 6,553,600 bytes done shows 50 percent.
                        int percent = (int) ((showingTask.getCurrentSize() * 100.0f) / (sizeMb * 1024 * 1024));
                        progressBar.setProgress(percent);
                        progressText.setText(percent + "%");
                    }

                    // Shows the stop icon while the task runs and the download icon in every other
                    // state.
                    btn_ctrl.setBackgroundResource(showingTask.getState() == DownloadTask.State.RUNNING ? R.drawable.channel_stop
                            : R.drawable.channel_down);
                    btn_ctrl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only RUNNING and STOP tasks are toggled. In other states the click
                            // just redraws.
                            if (showingTask.getState() == DownloadTask.State.RUNNING) {
                                showingTask.stop();
                            } else if (showingTask.getState() == DownloadTask.State.STOP) {
                                showingTask.start();
                            }
                            // The redraw rebinds the row so the button icon follows the new state.
                            expandableListAdapter.notifyDataSetChanged();
                        }
                    });

                    btn_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Deletion waits for confirmation in a dialog on the root activity.
                            // The negative button and cancelling both leave the task alone.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    RuntimeContext.getRootActivity());
                            builder.setMessage("是否确定删除视频?");
                            builder.create();
                            // 点击对话框上的按钮的处理
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The task is stopped before it leaves the list and
                                            // its ".part" file is removed, so no further writes
                                            // reach that file. Lua is then told of the deletion,
                                            // and the redraw drops the row.
                                            showingTask.stop();
                                            downloading.remove(showingTask);
                                            FileUtils.deleteQuietly(new File(
                                                    showingTask.getDest()
                                                            + ".part"));
                                            sub.deleteTask(showingTask.getId());
                                            expandableListAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    });
                            builder.setCancelable(true).show();
                        }
                    });
                }

                // Group 1 row: a finished task from the downloaded list.
                if (groupPosition == 1) {
                    final VideoDownloadTask showingTask = downloaded
                            .get(childPosition);
                    // 清除ui上关联
                    VideoDownloadTask oldTask = (VideoDownloadTask) view
                            .getTag();
                    // A finished task is not linked to the row; only the tag is set, so a later
                    // bind can unlink whatever task the row showed before.
                    if(oldTask != null) {
                        oldTask.setView(null);
                    }
                    
                    // 设置ui的关联
                    view.setTag(showingTask);

                    imageView.setImageBitmap(placeholder);
                    getPageSandbox().getAppSandbox().loadImage(
                            showingTask.getIcon(), new DrawableLoadListener() {

                                @Override
                                public void onSucceed(RealtimeDrawable drawable) {
                                    // A recycled row that shows another task by now keeps its image.
                                    if (view.getTag() == showingTask) {
                                        imageView.setImageBitmap(drawable
                                                .getBitmap());
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                    title.setText(showingTask.getTitle());
                    float minutes = (showingTask.getDuration() == null ? 0
                            : (Float.parseFloat(showingTask.getDuration()) / 60));
                    // Uses the same minutes-to-one-decimal rounding as group 0, shown here with
                    // the 时长 label. For example, a duration of "754" shows 12.6.
                    time.setText("时长:" + Math.round(minutes * 10) / 10f + " 分钟");
                    size.setText("大小:" + showingTask.getSize() + " M");

                    // Equal max and progress values fill the bar completely.
                    progressBar.setMax(127);
                    progressBar.setProgress(127);
                    progressText.setText("100%");

                    btn_ctrl.setBackgroundResource(R.drawable.channel_play);

                    btn_ctrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // filepath resolves to data "video/<id>.mp4", the same destination
                            // addDownloadingTask gives the task. dbpath points at the page's
                            // sqlite.db.
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("id", showingTask.getId());
                            param.put("title", showingTask.getTitle());
                            param.put("dbpath",
                                    getPageSandbox().getDataFile("sqlite.db"));
                            param.put("isdown", "1");
                            param.put("filepath",
                                    getPageSandbox()
                                            .getDataFile(
                                                    "video" + File.separator
                                                            + showingTask.getId()
                                                            + ".mp4")
                                            .getAbsolutePath());
                            Map<String, Object> activityParams = new HashMap<String, Object>();
                            // The parameters travel as one JSON string under "param" to the
                            // "mediaplayer" native activity.
                            activityParams.put("param", new JSONObject(param)
                                    .toString());
                            activityParams.put("name", "mediaplayer");
                            getPageSandbox().getGlobalSandbox()
                                    .nativeActivityService
                                    .pushActivity(getPageSandbox(),
                                            "mediaplayer", activityParams);
                        }
                    });

                    btn_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    RuntimeContext.getRootActivity());
                            builder.setMessage("是否确定删除视频?");
                            builder.create();
                            // 点击对话框上的按钮的处理
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // A finished task is not stopped; it is removed from
                                            // the list and its mp4 is deleted quietly, with no
                                            // exception if the file is already gone. Lua is then
                                            // told of the deletion.
                                            downloaded.remove(showingTask);
                                            FileUtils.deleteQuietly(getPageSandbox()
                                                    .getDataFile(
                                                            "video"
                                                                    + File.separator
                                                                    + showingTask
                                                                            .getId()
                                                                    + ".mp4"));
                                            sub.deleteTask(showingTask.getId());
                                            expandableListAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    });
                            builder.setCancelable(true).show();
                        }
                    });
                }
                return view;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };

        listView.setAdapter(expandableListAdapter);
    }

    /**
     * Set in onCreated from the page file images/video.png, and shown in every row until that
     * row's icon loads.
     */
    private Bitmap placeholder;

    @Override
    protected void onCreated() {
        super.onCreated();

        placeholder = BitmapUtils.loadDataImage(getPageSandbox().getFile(
                "images/video.png").getAbsolutePath());
    }

    @Override
    public View innerView() {
        return listView;
    }

    /**
     * Returns false only for null. Any other non-List value returns true and changes nothing.
     */
    @Override
    public boolean setTasks(Object model) {
        if (model == null)
            return false;

        if (model instanceof List<?>) {
            parseTasks((List<Object>) model);
        }
        return true;
    }

    /**
     * Each element must be a Map. Finished entries go straight to the downloaded list; all others
     * are restored as downloading tasks.
     */
    private void parseTasks(List<Object> tasks) {
        for (Object obj : tasks) {
            Map<String, Object> task = (Map<String, Object>) obj;
            Object status = task.get("status");
            // Status arrives as a number, so it is parsed from text; 2 marks a finished task, for
            // example "2.0" matches.
            if (status != null && new Double(status.toString()) == 2f) {
                VideoDownloadTask videoTask = new VideoDownloadTask();
                // A vid such as "1234.0" is truncated to 1234 and stored as "1234", matching the
                // file name video/1234.mp4.
                videoTask.setId((int) Double.parseDouble(task.get("vid")
                        .toString()) + "");
                // A finished entry gets no url or listener. The icon, size, duration and title
                // keys must be present, since calling toString on a missing value throws
                // NullPointerException.
                videoTask.setIcon(task.get("icon").toString());
                videoTask.setSize(task.get("size").toString());
                videoTask.setDuration(task.get("duration").toString());
                videoTask.setTitle(task.get("title").toString());
                downloaded.add(videoTask);
            } else {
                // Restored unfinished tasks are listed but not started. Their id is truncated as
                // above, as a handed-over task's is, so both find the same task and file.
                task.put("vid", (int) Double.parseDouble(task.get("vid").toString()) + "");
                // Passing false means a restored task is listed, and Lua gets addTask for it, but
                // it does not start until its button is pressed.
                this.addDownloadingTask(task, false);
            }
        }
    }

    @Override
    public void onFront() {
        super.onFront();

        // The task is removed as soon as it is read, so a handed-over task is added only once even
        // if the page comes to the front again.
        Map<String, Object> task = (Map<String, Object>) getPageSandbox()
                .getAppSandbox().get("task");
        getPageSandbox().getAppSandbox().remove("task");

        Log.d(TAG, "download page front, get a task:" + task);

        if (task != null) {
            // Renames the handed-over keys to the ones addDownloadingTask reads: imageurl to icon,
            // length to duration, and id to vid.
            Map<String, Object> videoTask = new HashMap<String, Object>();
            videoTask.put("icon", task.get("imageurl"));
            videoTask.put("duration", task.get("length"));
            videoTask.put("size", task.get("size"));
            videoTask.put("vid",
                    (int) Double.parseDouble(task.get("id").toString()) + "");
            videoTask.put("title", task.get("title"));
            videoTask.put("url", task.get("url"));
            this.addDownloadingTask(videoTask, true);
        }

        // The 500 ms wait runs on a separate thread so the UI thread is not blocked. After it,
        // both groups are expanded and the list redrawn on the UI thread, once the list has a
        // height for the headers.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                RuntimeContext.runOnUiThread(new Runnable() {
                    public void run() {
                        listView.expandGroup(0);
                        listView.expandGroup(1);
                        expandableListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    private void addDownloadingTask(Map<String, Object> task, boolean autoStart) {
        // The video directory is created on demand, because every destination path lies inside it.
        File videoFilePath = getPageSandbox().getDataFile("video");
        if (!videoFilePath.exists())
            videoFilePath.mkdirs();

        // The incoming vid is compared by string with each task's id in both lists. A match
        // ignores the request: no task is created, Lua is not told and nothing starts.
        boolean exist = false;
        for (VideoDownloadTask t : downloading) {
            String tid = t.getId();
            Object vid = task.get("vid");
            if (tid == null || vid == null)
                continue;
            if (tid.equals(vid.toString())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            for (VideoDownloadTask t : downloaded) {
                String tid = t.getId();
                Object vid = task.get("vid");
                if (tid == null || vid == null)
                    continue;
                if (tid.equals(vid.toString())) {
                    exist = true;
                    break;
                }
            }
        }
        if (!exist) {
            // For example, vid "1234" gives <data>/video/1234.mp4.
            String dest = videoFilePath.getAbsolutePath() + File.separator
                    + task.get("vid") + ".mp4";
            // Each task gets its own listener, which reports through this widget's lists, adapter
            // and Lua proxy.
            VideoDownloadTask downloadTask = new VideoDownloadTask(
                    (String) task.get("url"), dest,
                    new DownloadTaskListenerImpl());
            downloadTask.setId(task.get("vid").toString());
            downloadTask.setIcon(task.get("icon").toString());
            downloadTask.setSize(task.get("size").toString());
            downloadTask.setDuration(task.get("duration").toString());
            downloadTask.setTitle(task.get("title").toString());

            this.downloading.add(downloadTask);
            // Lua is told only about tasks that were actually added, restored ones included.
            sub.addTask(downloadTask.getId());

            if (autoStart)
                downloadTask.start();
        }
    }

    /**
     * The base adapter fixes two groups and sizes them from the two lists; its view methods return
     * null and are replaced by the anonymous subclass.
     */
    private class DefalutBaseExpandableListAdapter extends
            BaseExpandableListAdapter {

        public DefalutBaseExpandableListAdapter() {

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 counts downloading tasks, group 1 counts downloaded ones, and any other
            // position has none.
            if (groupPosition == 0)
                return downloading.size();
            if (groupPosition == 1)
                return downloaded.size();
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Each downloading task is stopped before both lists are cleared; Lua is not told of this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (VideoDownloadTask task : downloading) {
            task.stop();
        }
        downloading.clear();
        downloaded.clear();
    }

    /**
     * Receives a task's state changes and maps them onto the row linked to the task and onto the
     * Lua record.
     */
    public class DownloadTaskListenerImpl extends DownloadTaskListener {

        public void onUpdate(final DownloadTask downloadTask) {
            // Views are touched only inside runnables posted to the UI thread. The Lua progress
            // report is sent straight from the calling thread.
            if (downloadTask.getState() == DownloadTask.State.RUNNING) {
                RuntimeContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // There is no view when no row currently shows the task, either because it
                        // was never bound or because recycling unlinked it.
                        boolean existView = downloadTask.getView() != null;

                        ProgressBar progressBar = existView ? ((ProgressBar) downloadTask
                                .getView().findViewById(R.id.progressBar))
                                : null;
                        TextView progressText = (TextView) (existView ? downloadTask
                                .getView().findViewById(R.id.progressText)
                                : null);

                        if (existView) {
                            // A total size of 0 means the size is not yet known, so the bar shows
                            // 0 with the text 计算中....
                            if (downloadTask.getTotalSize() != 0) {
                                int percent = (int) ((downloadTask.getCurrentSize() * 100.0f) / downloadTask
                                        .getTotalSize());

                                progressBar.setMax(100);
                                progressBar.setProgress(percent);
                                progressText.setText(percent + "%");
                            } else {
                                progressBar.setMax(100);
                                progressBar.setProgress(0);
                                progressText.setText("计算中...");
                            }
                        }

                    }
                });
                if (getPageSandbox() != null) {
                    // Uses whole-number long arithmetic. For example, 3,000,000 bytes done of
                    // 12,000,000 gives 300,000,000 / 12,000,000 = 25. A total of 0 reports 0.
                    long progress = downloadTask.getTotalSize() == 0 ? 0
                            : (downloadTask.getCurrentSize() * 100l / downloadTask
                                    .getTotalSize());
                    // Lua is called only when the percentage differs from the task's last progress
                    // value.
                    if (downloadTask.getLastProgress() != progress) {
                        sub.updateProgress(
                                ((VideoDownloadTask) downloadTask).getId(),
                                (int) progress);
                    }
                }
            } else if (downloadTask.getState() == DownloadTask.State.FINISHED) {
                if (getPageSandbox() != null) {
                    // FINISHED is the third constant of AsyncTask.Status, so its ordinal is 2, the
                    // status parseTasks treats as finished on the next load.
                    sub.updateStatus(((VideoDownloadTask) downloadTask).getId(), AsyncTask.Status.FINISHED.ordinal());
                    sub.updateProgress(((VideoDownloadTask) downloadTask).getId(), 100);
                }
                // The task moves from downloading to downloaded on the UI thread, where the list
                // reads them, just before the redraw, so it shows under group 1.
                RuntimeContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloading.remove(downloadTask);
                        downloaded.add((VideoDownloadTask) downloadTask);
                        expandableListAdapter.notifyDataSetChanged();
                        listView.expandGroup(1);
                    }
                });
            } else if (downloadTask.getState() == DownloadTask.State.STOP) {
                // A stopped task only needs a redraw, so its row swaps the stop icon for the
                // download icon.
                RuntimeContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        expandableListAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    /**
     * Calls made through the proxy built in the constructor, each keyed by the task id string.
     */
    private interface ILuaFunction {
        public void addTask(String id);

        public void deleteTask(String id);

        public void updateProgress(String id, int progress);

        public void updateStatus(String id, int status);
    }
}
