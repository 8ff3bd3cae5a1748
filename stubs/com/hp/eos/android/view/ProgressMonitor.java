// Stand-in for the host framework's ProgressMonitor (com.hp.eos): receives the progress of a long
// operation such as a download.
package com.hp.eos.android.view;

public interface ProgressMonitor {
    void init(long maxValue);

    void init(long maxValue, long initValue);

    /** Reports step more units done; returns the new total. */
    long perform(long step);

    void done();

    void cancel();
}
