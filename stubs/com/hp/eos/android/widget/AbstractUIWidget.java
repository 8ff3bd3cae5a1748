// Stand-in for the host framework's AbstractUIWidget (com.hp.eos): base of every widget. Frames
// (ERect) are in reference units; applyViewFrame turns them into pixel LayoutParams through the
// app's ScreenScale.
// createView() runs onCreateView(root activity), applyViewFrame(innerView(), current rect),
// applyBackground(innerView()) and onCreated(); the page calls onFront, onBackend, onRemove,
// onDestroy and release.
package com.hp.eos.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.sandbox.meta.ScreenScale;
import com.hp.eos.android.utils.ColorUtils;

import java.util.Map;

public abstract class AbstractUIWidget<M extends UIModel> {
    protected String TAG = getClass().getSimpleName();
    protected M model;
    /** A shallow copy of the model taken at construction. */
    protected M stableModel;
    protected PageSandbox pageSandbox;
    private ERect currentRect;
    private boolean layoutSuspended;

    @SuppressWarnings("unchecked")
    public AbstractUIWidget(M model, PageSandbox pageSandbox) {
        this.model = model;
        this.pageSandbox = pageSandbox;
        this.stableModel = model == null ? null : (M) model.clone();
    }

    public abstract View innerView();

    public void createView() {
        Context context = RuntimeContext.getRootActivity() != null ? RuntimeContext.getRootActivity()
                : RuntimeContext.getContext();
        onCreateView(context);
        View view = innerView();
        applyViewFrame(view, currentRect);
        applyBackground(view);
        onCreated();
    }

    protected void onCreateView(Context context) {
    }

    protected void onCreated() {
    }

    public void reload() {
        onReload();
    }

    protected void onReload() {
    }

    public void reloadRect() {
        if (!layoutSuspended) {
            applyViewFrame(innerView(), currentRect);
        }
    }

    /** Gives the view the frame in pixels: LayoutParams size, and left/top margins where possible. */
    protected void applyViewFrame(View view, ERect rect) {
        if (view == null || rect == null) {
            return;
        }
        ScreenScale scale = pageSandbox.getAppSandbox().scale;
        int x = scale.getActualLength(rect.x);
        int y = scale.getActualLength(rect.y);
        int w = scale.getActualLength(rect.width);
        int h = scale.getActualLength(rect.height);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(w, h);
        }
        lp.width = w;
        lp.height = h;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = x;
            ((ViewGroup.MarginLayoutParams) lp).topMargin = y;
        }
        view.setLayoutParams(lp);
    }

    /** Sets the model's backgroundColor (with backgroundAlpha when given), if any. */
    protected void applyBackground(View view) {
        if (view == null || model == null || model.backgroundColor == null) {
            return;
        }
        view.setBackgroundColor(Float.isNaN(model.backgroundAlpha)
                ? ColorUtils.getColorFromObject(model.backgroundColor, getDefaultBackgroundColor())
                : ColorUtils.getColorFromObject(model.backgroundColor, model.backgroundAlpha,
                        getDefaultBackgroundColor()));
    }

    /** The frame filling the given size (reference units). */
    public ERect measureRect(ESize size) {
        return new ERect(0, 0, size.width, size.height);
    }

    public void setCurrentRect(ERect rect) {
        currentRect = rect;
    }

    public ERect getCurrentRect() {
        return currentRect;
    }

    /** While suspended, reloadRect does nothing. */
    public void suspendLayout() {
        layoutSuspended = true;
    }

    public void resumeLayout() {
        layoutSuspended = false;
    }

    /** Hands the map's value under the model's data key to setData. */
    public void setDataProvider(Map<?, ?> data) {
        if (model != null && model.getData() != null) {
            setData(data.get(model.getData()));
        }
    }

    public void setData(Object data) {
    }

    public M getModel() {
        return model;
    }

    public PageSandbox getPageSandbox() {
        return pageSandbox;
    }

    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    /** The inner view drawn into an image; null before it has a size. */
    public LuaImage getContentSnapshot() {
        View view = innerView();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return LuaImage.create(bitmap);
    }

    public void onFront() {
    }

    public void onBackend() {
    }

    public void onRemove() {
    }

    public void onDestroy() {
    }

    public void release() {
    }
}
