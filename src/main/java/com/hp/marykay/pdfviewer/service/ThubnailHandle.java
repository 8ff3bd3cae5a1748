/*
 * Scroll handle for the barteksc PDFView that also builds a horizontal strip of page thumbnails
 * below the document and a centred "page / total" label. setupLayout has to run first. It shrinks
 * the PDF view, renders every page with Pdfium, scales each page to the strip height, and adds the
 * strip, handle and label to the view tree, setting the fields the other methods read. The
 * ScrollHandle callbacks (setScroll, setPageNum, show, hide, hideDelayed) then move the handle and
 * highlight the current thumbnail. Dragging the handle moves the document through
 * setPositionOffset.
 */
package com.hp.marykay.pdfviewer.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.Util;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.marykay.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThubnailHandle extends RelativeLayout implements ScrollHandle {

    /**
     * Handle sizes in dp. The handle is always HANDLE_SHORT long along the swipe axis and
     * HANDLE_LONG across it.
     */
    private static final int HANDLE_LONG = 65 , HANDLE_SHORT = 40;

    private final static int DEFAULT_TEXT_SIZE = 16;

    private boolean inverted;

    /**
     * Offset of the grip point inside the handle. setPosition subtracts it, and calculateMiddle
     * recomputes it after every move.
     */
    private float relativeHandlerMiddle = 0f;

    protected TextView textView;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so the
     * delayed hide runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable hidePageScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Distance from the touch point to the handle's edge at ACTION_DOWN, so a drag keeps the same
     * grip instead of jumping the handle to the finger.
     */
    private float currentPos;

    private PDFView pdfView;

    protected Context context;

    /**
     * Path whose pages become thumbnails. It must be set through the two-argument constructor
     * before setupLayout, which opens it.
     */
    String filename = null;
    /**
     * Strip content width in pixels: each thumbnail's width plus one shift-wide spacer per page.
     * The trailing blank is not counted.
     */
    int fullwidth = 0;
    LinearLayout group = null;
    FrameLayout strip = null;
    LinearLayout centertext = null;
    TextView ctext = null;
    ImageView[] frames;
    /**
     * Thumbnail height in pixels, replaced in setupLayout from the view height.
     */
    int iheight = 200;
    /**
     * Width of the last thumbnail built. setCurrent treats every thumbnail as this wide.
     */
    int iwidth = 0;
    /**
     * Pixel gap between thumbnails and the margin above and below the strip.
     */
    int shift = 5;

    public ThubnailHandle(Context context,String filename) {
        // Delegates with inverted false, so for horizontal swiping the handle anchors to the
        // bottom.
        this(context, false);
        this.filename = filename;
    }

    public ThubnailHandle(Context context,boolean inverted) {
        super(context);
        this.context = context;
        this.inverted = inverted;
        textView = new TextView(context);
        // Starts hidden, and setScroll shows it on the first scroll.
        setVisibility(INVISIBLE);
        setTextColor(Color.BLACK);
        setTextSize(DEFAULT_TEXT_SIZE);
    }

    /**
     * Horizontal scroll view that neither intercepts nor consumes touches, so users cannot scroll
     * the strip. Only setCurrent moves it, by translating the group.
     */
    public class MyHSV extends HorizontalScrollView {

        public MyHSV(Context context) {
            super(context);
            init(context);
            }

        public MyHSV(Context context, AttributeSet attr) {
            super(context,attr);
            init(context);
        }
        public MyHSV(Context context, AttributeSet attr, int defStyle) {
            super(context,attr,defStyle);
            init(context);
        }

        public boolean onInterceptTouchEvent(MotionEvent me){
            return false;
        }
        public boolean onTouchEvent(MotionEvent me){
            return false;
        }

        void init(Context context) {
            setHorizontalFadingEdgeEnabled(false);
            setVerticalFadingEdgeEnabled(false);
        }
    }

    /**
     * Needs the PDF view already measured, because its height sets every size below, and needs
     * filename set. The handle, strip and label are attached here and removed in destroyLayout.
     */
    @Override
    public void setupLayout(PDFView pdfView) {
        // height before the pdf view is shrunk below
        float pdfViewHeight = pdfView.getHeight();

        {
            // The bottom 10% of the original height holds the strip; e.g. height 1000 gives
            // bottomSpace 100 and iheight 90 after the two 5 px margins.
            float bottomSpace = pdfViewHeight*(1-0.9f);
            iheight = (int)(bottomSpace-(shift*2));

            fullwidth = 0;
            // The strip, group and label are created with the runtime's current activity rather
            // than this view's context.
            strip = new MyHSV(RuntimeContext.getCurrentActivity());
            strip.setVerticalScrollBarEnabled(false);
            strip.setHorizontalScrollBarEnabled(false);

            group = new LinearLayout(RuntimeContext.getCurrentActivity());

            Log.i("PDF",""+pdfView.getWidth());
            Log.i("PDF",""+pdfView.getHeight());
            // getHeight still returns the pre-layout height on the next line, so the view is
            // offset by 2% of the original height and ends at 90% of it, where the strip begins.
            pdfView.getLayoutParams().height = (int)(pdfView.getHeight()*0.88f);
            pdfView.setLayoutParams(pdfView.getLayoutParams());
            Log.i("PDF",""+pdfView.getLayoutParams().height);
            pdfView.setY((int)(pdfView.getHeight()*0.02f));
            {
                LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                group.setLayoutParams(groupParams);
            }

            Uri uri = Uri.fromFile(new File(filename));
            // An empty list, e.g. from an unreadable file, leaves frames empty, and the
            // first-frame highlight below then throws inside its catch.
            List<Bitmap> images = generateImagesFromPdf(uri);

            ArrayList<ImageView> frames = new ArrayList<ImageView>();
            for(Bitmap img : images) {
                // Scales each page to iheight while keeping its aspect ratio. For example, a
                // 612x792 page with iheight 90 becomes 612*90/792 = 69 px wide after integer
                // division.
                Bitmap thumbnail = Bitmap.createScaledBitmap(img,img.getWidth()*iheight/img.getHeight(),iheight,false);

                ImageView thumbnailView = new ImageView(RuntimeContext.getCurrentActivity());
                thumbnailView.setImageBitmap(thumbnail);
                // setX is a translation, so this does not change layout: the spacer still takes
                // shift px of layout width even though its pixels are drawn far to the right.
                thumbnailView.setX(shift);
                thumbnailView.setY(0);
                group.addView(thumbnailView);
                frames.add(thumbnailView);

                iwidth = thumbnail.getWidth();
                fullwidth+=thumbnail.getWidth();

                Bitmap spacer = Bitmap.createBitmap(shift,1,Bitmap.Config.ARGB_8888);
                ImageView spacerView = new ImageView(RuntimeContext.getCurrentActivity());
                spacerView.setImageBitmap(spacer);
                spacerView.setX(4000);
                spacerView.setY(0);
                group.addView(spacerView);
                fullwidth+=spacer.getWidth();
            }
            this.frames = frames.toArray(new ImageView[images.size()]);
            try {
                // The first page starts highlighted with the same 3 px black frame that setCurrent
                // applies.
                this.frames[0].setBackgroundColor(Color.BLACK);
                this.frames[0].setPadding(3,3,3,3);
                this.frames[0].setCropToPadding(true);
            }
            catch(Throwable e) {
                //might be not supported.
            }

            //blank space at the end of the gallery
            {
                // A 1000 px trailing blank lets the group extend past the last thumbnail. It is
                // not counted in fullwidth.
                Bitmap blank = Bitmap.createBitmap(1000,1,Bitmap.Config.ARGB_8888);
                ImageView blankView = new ImageView(RuntimeContext.getCurrentActivity());
                blankView.setImageBitmap(blank);
                blankView.setX(4000);
                blankView.setY(0);
                group.addView(blankView);
            }


        }
        LayoutParams lp;
        Drawable drawable;
        int ruleAnchor;

        int handlerSetWidth = 0, handlerSetHeight = 0;

        // Vertical swiping gives a handle wider than it is tall, on the right (left if inverted).
        // Horizontal swiping gives a taller handle at the bottom (top if inverted).
        if (pdfView.isSwipeVertical()) {
            handlerSetWidth = HANDLE_LONG;
            handlerSetHeight = HANDLE_SHORT;
            if (inverted) {
                ruleAnchor = RelativeLayout.ALIGN_PARENT_LEFT;
                drawable = ContextCompat.getDrawable(context,R.drawable.default_scroll_handle_left);
            } else {
                ruleAnchor = RelativeLayout.ALIGN_PARENT_RIGHT;
                drawable = ContextCompat.getDrawable(context,R.drawable.default_scroll_handle_right);
            }
        } else {
            handlerSetWidth = HANDLE_SHORT;
            handlerSetHeight = HANDLE_LONG;
            if (inverted) {
                ruleAnchor = RelativeLayout.ALIGN_PARENT_TOP;
                drawable = ContextCompat.getDrawable(context,R.drawable.default_scroll_handle_top);
            } else {
                ruleAnchor = RelativeLayout.ALIGN_PARENT_BOTTOM;
                drawable = ContextCompat.getDrawable(context,R.drawable.default_scroll_handle_bottom);
            }
        }

        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }

        lp = new LayoutParams(Util.getDP(context, handlerSetWidth), Util.getDP(context, handlerSetHeight));
        lp.setMargins(0, 0, 0, 0);

        LayoutParams tvlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(CENTER_IN_PARENT, TRUE);
        addView(textView, tvlp);

        // Places the strip one shift margin below the 90% line of the original height.
        strip.setY(pdfViewHeight * 0.9f + shift);

        {
            lp.addRule(ruleAnchor);
            strip.addView(group);
            ((ViewGroup)pdfView.getParent()).addView(strip);

            // The handle goes inside the PDF view, while the strip and label go into its parent so
            // they sit outside the shrunk document area.
            pdfView.addView(this, lp);
            this.pdfView = pdfView;
        }

        //add centered text
        {
            centertext = new LinearLayout(RuntimeContext.getCurrentActivity());
            LinearLayout.LayoutParams centerTextParams = new LinearLayout.LayoutParams(200,80);
            centertext.setLayoutParams(centerTextParams);
            // Centres the 200x80 label horizontally and sets it 40 px above the strip's top line.
            centertext.setX(pdfView.getWidth()/2.0f-100);
            centertext.setY(pdfViewHeight * 0.9f - 40);
            centertext.setAlpha(0.8f);
            centertext.setBackgroundColor(Color.BLACK);
            ctext = new TextView(RuntimeContext.getCurrentActivity());
            RelativeLayout.LayoutParams ctextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            ctext.setLayoutParams(ctextParams);
            ctext.setGravity(Gravity.CENTER);
            ctext.setTextColor(Color.WHITE);

            centertext.addView(ctext);
            ((ViewGroup)pdfView.getParent()).addView(centertext);
        }
    }

    /**
     * Highlights thumbnail i and translates the group so that thumbnail is on screen. Every page
     * is given a fixed slot of iwidth+shift px.
     */
    private void setCurrent(int i) {
        for(ImageView f : frames) {
            try {
                f.setBackgroundColor(Color.TRANSPARENT);
                f.setPadding(0,0,0,0);
                f.setCropToPadding(false);
            }
            catch(Throwable e) {
                //might be not supported.
            }
        }
        try {
            frames[i].setBackgroundColor(Color.BLACK);
            frames[i].setPadding(3,3,3,3);
            frames[i].setCropToPadding(true);
        }
        catch(Throwable e) {
            //might be not supported.
        }

        // Once the slot start passes the view width, the group is shifted left so the thumbnail's
        // right edge meets the view's right edge. For example, with width 1080, iwidth 69, shift 5
        // and i 20, ip is 1480 and becomes 1080-1480-74 = -474, which draws the thumbnail at
        // 1011..1080. The group is never shifted so far that its content end lands inside the
        // view.
        int ip = (iwidth+shift)*i;
        if(ip > pdfView.getWidth()) {
            ip = pdfView.getWidth() - ip - iwidth - shift;
            if (ip + fullwidth < pdfView.getWidth()) {
                ip = pdfView.getWidth() - fullwidth;
            }
            group.setX(ip);
        }
        else {
            // For early pages, the whole strip is centred when it is narrower than the view,
            // otherwise it is aligned left.
            if (fullwidth < pdfView.getWidth()) {
                group.setX((pdfView.getWidth() - fullwidth) / 2);
            }
            else {
                group.setX(0);
            }
        }
    }

    @Override
    public void destroyLayout() {
        pdfView.removeView(this);
        this.removeView(textView);
        ((ViewGroup)pdfView.getParent()).removeView(strip);
        ((ViewGroup)pdfView.getParent()).removeView(centertext);
    }

    @Override
    public void setScroll(float position) {
        // When the handle is already visible, a pending delayed hide is cancelled so it cannot
        // fire during the scroll.
        if (!shown()) {
            show();
        } else {
            handler.removeCallbacks(hidePageScrollerRunnable);
        }
        // Scales position by the view's length along the swipe axis; e.g. 0.5 on a 1080 px-wide
        // view gives 540.
        float pixelPosition = (pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth()) * position;

        setPosition(pixelPosition);
        this.movePreview(position);
    }

    private void setPosition(float pos) {
        // Non-finite positions are ignored and leave the handle where it is.
        if (Float.isInfinite(pos) || Float.isNaN(pos)) {
            return;
        }
        float pdfViewSize;
        if (pdfView.isSwipeVertical()) {
            pdfViewSize = pdfView.getHeight();
        } else {
            pdfViewSize = pdfView.getWidth();
        }
        // The handle is HANDLE_SHORT dp long along the swipe axis, so the clamp keeps it fully
        // inside the view.
        pos -= relativeHandlerMiddle;

        if (pos < 0) {
            pos = 0;
        } else if (pos > pdfViewSize - Util.getDP(context, HANDLE_SHORT)) {
            pos = pdfViewSize - Util.getDP(context, HANDLE_SHORT);
        }

        if (pdfView.isSwipeVertical()) {
            setY(pos);
        } else {
            setX(pos);
        }
        calculateMiddle();
        invalidate();
    }

    private void calculateMiddle() {
        float pos;
        float viewSize;
        float pdfViewSize;
        if (pdfView.isSwipeVertical()) {
            pos = getY();
            viewSize = getHeight();
            pdfViewSize = pdfView.getHeight();
        } else {
            pos = getX();
            viewSize = getWidth();
            pdfViewSize = pdfView.getWidth();
        }
        // Places the grip point inside the handle in proportion to the handle's place along the
        // view. For example, pos 490, previous middle 50, view 1080 and handle 100 give
        // (540/1080)*100 = 50.
        relativeHandlerMiddle = ((pos + relativeHandlerMiddle) / pdfViewSize) * viewSize;
    }

    @Override
    public void hideDelayed() {
        // The hide is posted to fire 1000 ms later unless setScroll or a new touch removes it
        // first.
        handler.postDelayed(hidePageScrollerRunnable, 1000);
    }

    @Override
    public void setPageNum(int pageNum) {
        String text = String.valueOf(pageNum);
        if (!textView.getText().equals(text)) {
            textView.setText(text);
        }
        // Page numbers arrive 1-based, but the thumbnails are indexed from 0.
        this.setCurrent(pageNum-1);
        // Shows, for example, "3 / 12", with the thumbnail count as the total.
        ctext.setText(pageNum+" / "+frames.length);
    }

    @Override
    public boolean shown() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        group.setVisibility(VISIBLE);
        centertext.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // Hiding leaves the thumbnail group visible, so only the handle and the label disappear.
        setVisibility(INVISIBLE);
        centertext.setVisibility(INVISIBLE);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * @param size text size in dp
     */
    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }


    private boolean isPDFViewReady() {
        // A drag is handled only once a document with pages is loaded and that document does not
        // fit entirely in the view.
        return pdfView != null && pdfView.getPageCount() > 0 && !pdfView.documentFitsView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isPDFViewReady()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pdfView.stopFling();
                handler.removeCallbacks(hidePageScrollerRunnable);
                if (pdfView.isSwipeVertical()) {
                    currentPos = event.getRawY() - getY();
                } else {
                    currentPos = event.getRawX() - getX();
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (pdfView.isSwipeVertical()) {
                    // relativeHandlerMiddle is added back because setPosition subtracts it. After
                    // calculateMiddle, the middle divided by the handle length equals the handle's
                    // fraction along the view, which is the offset PDFView takes.
                    setPosition(event.getRawY() - currentPos + relativeHandlerMiddle);
                    pdfView.setPositionOffset(relativeHandlerMiddle / getHeight(), false);
                } else {
                    setPosition(event.getRawX() - currentPos + relativeHandlerMiddle);
                    pdfView.setPositionOffset(relativeHandlerMiddle / getWidth(), false);
                }
                movePreview((event.getRawX() - currentPos + relativeHandlerMiddle) / pdfView.getWidth() );
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                hideDelayed();
                // On release, the handle hides after the delay and the document snaps to a page
                // boundary.
                pdfView.performPageSnap();
                return true;
        }

        return super.onTouchEvent(event);
    }

    private void movePreview(float v) {
        //here need to modify picture positions
    }

    /**
     * Renders every page into an ARGB bitmap at its point size. Any exception stops rendering and
     * returns the pages finished so far, possibly none. Once opened, the document is closed in
     * every case.
     */
    List<Bitmap> generateImagesFromPdf(Uri pdfUri) {

        int pageCount = 0;
        PdfiumCore pdfiumCore = new PdfiumCore(RuntimeContext.getCurrentActivity());

        List<Bitmap> bmp_res = new ArrayList<Bitmap>();

        PdfDocument pdfDocument = null;
        try {
            pdfDocument = pdfiumCore.newDocument(RuntimeContext.getCurrentActivity().getContentResolver().openFileDescriptor(pdfUri, "r"));

            pageCount = pdfiumCore.getPageCount(pdfDocument);


            for(int i=0;i<pageCount;i++){
                pdfiumCore.openPage(pdfDocument, i);

                // Points map one-to-one to pixels, so a 612x792 pt page gives a 612x792 bitmap.
                int width = pdfiumCore.getPageWidthPoint(pdfDocument, i);
                int height = pdfiumCore.getPageHeightPoint(pdfDocument, i);

                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(pdfDocument, bmp, i, 0, 0, width, height);
                bmp_res.add(bmp);
            }
        } catch(Exception e) {
        } finally {
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
        return bmp_res;
    }

    /**
     * Returns a new bitmap with transparent rounded corners of the given radius. A black rounded
     * rectangle is drawn as a mask, and SRC_IN then keeps source pixels only where the mask is
     * opaque.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
