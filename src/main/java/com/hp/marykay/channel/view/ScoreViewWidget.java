/*
 * Draws a star rating as two overlaid rows: one grey star for each of the model's maximum count,
 * and on top of them full or half stars for the score. setData parses a string score into the
 * model and reload rebuilds both rows. The size of each star cell comes from the full-star bitmap.
 */
package com.hp.marykay.channel.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;

import org.apache.commons.lang.math.NumberUtils;

public class ScoreViewWidget extends
        AbstractUIWidget<ScoreViewModel> implements ScoreViewWidgetDelegate {
    /**
     * The container holds both rows at the same position, so the value stars cover the grey ones
     * from the left.
     */
    private RelativeLayout container = new RelativeLayout(
            RuntimeContext.getContext());
    private LinearLayout emptyScoreView = new LinearLayout(
            RuntimeContext.getContext());
    private LinearLayout valueScoreView = new LinearLayout(
            RuntimeContext.getContext());

    /**
     * Loaded in the constructor before the first reload, which reads the width and height of the
     * full-star bitmap.
     */
    private Bitmap gray;
    private Bitmap half;
    private Bitmap full;

    public ScoreViewWidget(ScoreViewModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Both rows share the same rules, so they start at the same left edge. The value row is
        // added second and draws on top.
        container.addView(emptyScoreView, params);
        container.addView(valueScoreView, params);

        gray = pageSandbox.getAppSandbox().loadImage("images/starbg.png");
        half = pageSandbox.getAppSandbox().loadImage("images/starhalf.png");
        full = pageSandbox.getAppSandbox().loadImage("images/star.png");
        
        this.reload();
    }

    @Override
    public View innerView() {
        return container;
    }

    @Override
    public void setData(Object data) {
        // Any data that is not a String gives a score of 0. NumberUtils.toFloat also returns 0 for
        // text it cannot parse.
        float score = 0;
        if (data instanceof String) {
            score = NumberUtils.toFloat(data.toString());
        }
        this.model.setScoreValue(score);
        this.reload();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void reload() {
        this.emptyScoreView.removeAllViews();
        this.valueScoreView.removeAllViews();

        int w = this.full.getWidth();
        int h = this.full.getHeight();

        for (int i = 0; i < this.model.getMaxCount(); i++) {
            View view = new View(RuntimeContext.getContext());
            view.setBackgroundDrawable(new BitmapDrawable(gray));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
                    h);

            this.emptyScoreView.addView(view, params);
        }

        // The number of stars drawn is the rounded score. A star is half only when the score falls
        // strictly between i and i + 1. For example, 3.5 rounds to 4 stars, the fourth half
        // because 3.5 − 3 = 0.5. A score of 3.4 rounds to 3 full stars, and 0.4 is not drawn.
        int starCount = Math.round(this.model.getScoreValue());

        for (int i = 0; i < starCount; i++) {
            View view = new View(RuntimeContext.getContext());

            if (this.model.getScoreValue() - i > 0
                    && this.model.getScoreValue() - i < 1)
                view.setBackgroundDrawable(new BitmapDrawable(half));
            else
                view.setBackgroundDrawable(new BitmapDrawable(full));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
                    h);

            this.valueScoreView.addView(view, params);
        }
    }
}
