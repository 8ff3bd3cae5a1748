// Stand-in for the host framework's BusyDialog (com.hp.eos): a full-screen overlay that blocks touches
// and shows containerView, placed with FrameLayout.LayoutParams: the app's layout "busy_dialog" when
// it has one, else a message TextView. A subclass may replace containerView (remove the old one, add
// its own) to show its own layout.
package com.hp.eos.android.service.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hp.eos.android.activity.SizeManager;

public class BusyDialog extends FrameLayout {
    protected View containerView;

    public BusyDialog(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(0x66000000);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        int layout = context.getResources().getIdentifier("busy_dialog", "layout", context.getPackageName());
        containerView = layout != 0 ? LayoutInflater.from(context).inflate(layout, this, false) : message;
        addView(containerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Called once after creation; anim names the show animation (not used here). */
    public void initLayout(int anim, SizeManager sizeManager) {
    }

    /** Places containerView at y pixels from the top (x is not used; y -1 keeps it). */
    public void setPosition(int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        if (y != -1) {
            lp.topMargin = y;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
        containerView.setLayoutParams(lp);
    }

    public void setMessage(String message) {
        if (containerView instanceof TextView) {
            ((TextView) containerView).setText(message);
        }
    }
}
