// Stand-in for the host framework's ProgressDialog (com.hp.eos): a busy overlay whose containerView
// holds a horizontal ProgressBar tagged "progress" and a TextView tagged "message".
package com.hp.eos.android.service.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends BusyDialog {
    public ProgressDialog(Context context) {
        super(context);
        removeView(containerView);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setTag("progress");
        TextView message = new TextView(context);
        message.setTag("message");
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        box.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        box.addView(message);
        containerView = box;
        addView(containerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMax(int max) {
        bar().setMax(max);
    }

    public int getMax() {
        return bar().getMax();
    }

    public void setProgress(int progress) {
        bar().setProgress(progress);
    }

    @Override
    public void setMessage(String message) {
        ((TextView) containerView.findViewWithTag("message")).setText(message);
    }

    private ProgressBar bar() {
        return (ProgressBar) containerView.findViewWithTag("progress");
    }
}
