/*
 * Runs one resumable download on a shared pool and keeps its state and progress for a listener.
 * start registers the UUURL with the shared DownloadService and submits a DownAsyncTask. The
 * worker's ProgressMonitor updates currentSize, totalSize and lastProgress and calls the listener.
 * stop marks the worker as not running and aborts the request. State moves from STOP to RUNNING on
 * start and from RUNNING to STOP on stop, and it ends as FINISHED or STOP when the worker returns.
 */
package com.hp.marykay.channel.utils;

import android.view.View;

import com.hp.eos.android.view.ProgressMonitor;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadTask {
    /**
     * One pool of up to 100 threads is shared by every task, so at most 100 downloads run at once
     * and further ones wait in the queue.
     */
    private static final Executor EXECUTORS = Executors.newFixedThreadPool(100);

    public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }
    private View view;
    private String dest;
    private DownloadService.UUURL uuurl;
    private long currentSize;

    private long totalSize;

    private State state = State.FINISHED;

    private DownloadTaskListener listener;

    private DownAsyncTask asyncTask;

    private int lastProgress;


    /**
     * Leaves the state FINISHED and no URL, so start and stop on such a task return without doing
     * anything.
     */
    public DownloadTask() {

    }

    public DownloadTask(String url, String dest, DownloadTaskListener listener) {
        this.uuurl = new DownloadService.UUURL(url);
        this.dest = dest;
        // Resumes the size count from an existing part file, the same path DownloadServiceImpl
        // writes to.
        this.currentSize = new File(dest+".part").exists()? new File(dest+".part").length() : 0;
        // Long.MIN_VALUE marks the total as unknown until the monitor's init reports it. Progress
        // is then 0; for example, 4096 * 100 / Long.MIN_VALUE rounds to 0.
        this.totalSize = Long.MIN_VALUE;
        this.state = State.STOP;
        this.listener = listener;
        this.lastProgress = (int) (getTotalSize() != 0 ? getCurrentSize() * 100
                / getTotalSize() : 0);
    }

    public synchronized void start() {
        if (this.state != State.STOP) {
            return;
        }
        this.state = State.RUNNING;
        // prepare must run before the worker starts, since download fails at once when no request
        // is registered.
        DownloadService.downloadService.prepare(this.uuurl);
        this.asyncTask = new DownAsyncTask();
        this.asyncTask.running = true;
        EXECUTORS.execute(this.asyncTask);
    }

    public synchronized void stop() {
        if (this.state != State.RUNNING) {
            return;
        }
        this.state = State.STOP;
        // Cleared under the task lock so the worker stops calling the listener; aborting the
        // request also ends the copy loop.
        this.asyncTask.running = false;
        DownloadService.downloadService.abort(this.uuurl);
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getDest() {
        return this.dest;
    }

    public State getState() {
        return this.state;
    }

    public DownloadService.UUURL getUuurl() {
        return uuurl;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    class DownAsyncTask implements Runnable {

        /**
         * Read and written only while holding the task's lock, which is how perform and run see a
         * change made by stop.
         */
        private boolean running;

        @Override
        public void run() {
            boolean done = DownloadService.downloadService.download(
                    DownloadTask.this.uuurl, DownloadTask.this.dest,
                    new ProgressMonitor() {

                        @Override
                        public void init(long maxValue) {

                        }

                        @Override
                        public void init(long maxValue, long initValue) {
                            DownloadTask.this.totalSize = maxValue;
                            DownloadTask.this.currentSize = initValue;
                        }

                        @Override
                        public long perform(long step) {
                            // The size is capped at the total; with a total of 10000, a current
                            // size of 9000 and a step of 8192, it becomes 10000.
                            DownloadTask.this.currentSize = Math
                                    .min(
                                            DownloadTask.this.currentSize + step,
                                            DownloadTask.this.totalSize);
                            synchronized (DownloadTask.this) {
                                if (DownAsyncTask.this.running) {
                                    DownloadTask.this.listener
                                            .onUpdate(DownloadTask.this);
                                }
                            }
                            // Gives whole percent by integer division; for example, 2500 of 10000
                            // gives 25.
                            DownloadTask.this.lastProgress = (int) (DownloadTask.this.getTotalSize() != 0 ? DownloadTask.this.getCurrentSize() * 100
                                    / DownloadTask.this.getTotalSize() : 0);
                            return DownloadTask.this.currentSize;
                        }

                        @Override
                        public void done() {
                            // On success the count jumps to the total, so the final notification
                            // reports a complete file.
                            DownloadTask.this.currentSize = DownloadTask.this.totalSize;
                        }

                        @Override
                        public void cancel() {

                        }
                    });

            // Updated under the task lock so start() and stop() see a consistent state. STOP after
            // a failure lets start() run again. A worker that a later start() replaced leaves the
            // state to the new worker.
            synchronized (DownloadTask.this) {
                if (DownloadTask.this.asyncTask != this) {
                    return;
                }
                if (done) {
                    DownloadTask.this.state = State.FINISHED;
                } else {
                    DownloadTask.this.state = State.STOP;
                }
                // After stop the worker ends silently, so the listener gets no notification of the
                // final STOP state from here.
                if (this.running) {
                    DownloadTask.this.listener.onUpdate(DownloadTask.this);
                }
            }
        }

    }

    public enum State {
        /**
         * 正在下载
         */
        RUNNING,

        /**
         * 下载停止
         */
        STOP,

        /**
         * 下载完成
         */
        FINISHED,
    }

}
