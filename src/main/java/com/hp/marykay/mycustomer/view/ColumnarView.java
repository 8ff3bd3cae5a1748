/*
 * Draws a bar chart with a line of points over it, one column per record handed to setDatas.
 * setDatas turns raw maps into ColumnarInfo records, scales bar and point values to fit the public
 * heigth and width, and works out the gap between columns before asking for a redraw. onDraw then
 * asks each record for its bar rectangle, point and text positions, and draws them in list order.
 * The measurements taken in init and the layout fields set in setDatas are shared by every
 * ColumnarInfo, because it is an inner class.
 */
package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ColumnarView extends View
{
    private Paint rect_paint;
    private Paint point_paint;
    private Rect bgrect;

    private Paint line_paint;

    private Paint text_paint;
    private Paint text_number_paint;

    private Paint bgpaint;
    private ArrayList<ColumnarInfo> datas;

    public ColumnarView(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        // Padding and bar width come from the screen, so the chart keeps its proportions across
        // densities. Bars take 46/640 of the screen width, which is 46 px on a 640 px wide screen.
        padding = dip2px(getContext(), 12);

        rect_paint = new Paint();
        point_paint = new Paint();
        rect_paint.setColor(Color.BLUE);
        rect_paint.setAntiAlias(true);
        point_paint.setColor(Color.RED);
        point_paint.setStrokeWidth(dip2px(getContext(), 9));
        point_paint.setAntiAlias(true);

        text_paint = new Paint();
        text_paint.setAntiAlias(true);

        rect_Width = getResources().getDisplayMetrics().widthPixels * 46 / 640;
        int textsize = 9;
        text_paint.setTextSize(sp2px(context, textsize));
        text_paint.setColor(Color.parseColor("#999999"));
        text_number_paint = new Paint();
        text_number_paint.setAntiAlias(true);
        text_number_paint.setColor(Color.BLACK);
        text_number_paint.setTextSize(sp2px(context, textsize));

        Rect textBounds = new Rect();
        // The height of the digit "1" is used as the height of a row of text; text positions below
        // add it to leave room for the number above each bar and the label below.
        text_number_paint.getTextBounds("1", 0, 1, textBounds);

        textNumberSizeHeight = textBounds.height();

        text_paint.getTextBounds("1", 0, 1, textBounds);
        textSizeHeight = textBounds.height();

        line_paint = new Paint();
        line_paint.setColor(Color.DKGRAY);
        line_paint.setStrokeWidth(dip2px(getContext(), 4));
        line_paint.setAntiAlias(true);

        bgpaint = new Paint();
        bgpaint.setColor(Color.parseColor("#f5f5f5"));
        bgpaint.setAntiAlias(true);
    }

    public ColumnarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ColumnarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn until setDatas has built the record list.
        if (datas != null)
        {

            canvas.save();

            drawColumnar(canvas);

            canvas.restore();
        }
    }

    private int rect_Width = 100;
    private int rect_Max_Height = 10;

    /**
     * Both must be set by the caller before setDatas, which sizes the chart from them; they are
     * not read from the view's measured size.
     */
    public int heigth;
    public int width;
    private int padding = 15;
    private int textSizeHeight = 30;
    private int textNumberSizeHeight = 30;
    /**
     * Horizontal gap between neighbouring bars, set in setDatas.
     */
    private int space;

    float scale = 1;
    public void drawColumnar(Canvas canvas)
    {
        int count = datas.size();
        // Keeps each point's x,y so the next pass of the loop can join it to the previous point.
        float[] points = new float[count * 2];
        canvas.drawRect(bgrect, bgpaint);
        for (int i = 0; i < count; i++)
        {
            ColumnarInfo columnarInfo = datas.get(i);
            // The shared paints are recoloured for every record, so each column and the line
            // leading into it take that record's colours.
            point_paint.setColor(Color.parseColor(columnarInfo.point_color));
            line_paint.setColor(Color.parseColor(columnarInfo.point_color));
            rect_paint.setColor(Color.parseColor(columnarInfo.bar_color));
            text_number_paint.setColor(Color.parseColor(columnarInfo.bar_color));

            canvas.drawRect(columnarInfo.getRect(padding, i), rect_paint);

            Point mPoint = columnarInfo.getPoint(padding, i);
            points[i * 2] = mPoint.x;
            points[(i * 2) + 1] = mPoint.y;
            canvas.drawCircle(mPoint.x, mPoint.y, dip2px(getContext(), 5), point_paint);

            //添加数字
            Point xy = columnarInfo.getNumberTextPoint(padding, i, text_number_paint);
            canvas.drawText("" + columnarInfo.bar_max_value_str, xy.x, xy.y, text_number_paint);
            //添加标签
            Point xy2 = columnarInfo.getTextPoint(padding, i, text_paint);
            canvas.drawText("" + columnarInfo.label, xy2.x, xy2.y, text_paint);
            if (i > 0)
            {
                // Drawn after both circles, so the segment from the previous point lies over them,
                // in the current record's point colour.
                canvas.drawLine(points[(i - 1) * 2], points[(i - 1) * 2 + 1], points[i * 2], points[(i * 2) + 1], line_paint);
            }
        }

    }

    public class ColumnarInfo
    {
        public int getTextWidth(String text, Paint paint)
        {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.width();
        }

        public String label;
        public int point_max_value;
        public int bar_max_value;
        public String point_color;
        public String bar_color;

        public String bar_max_value_str;

        public Rect getRect(int padding, int i)
        {
            // All bars share one bottom edge, and a bar's top rises by its scaled value. Since the
            // bottom adds padding but the top adds only padding/2, each bar is padding/2 taller
            // than its value.
            int top = textNumberSizeHeight + padding / 2 + (rect_Max_Height - bar_max_value);
            return new Rect(space * i + padding + rect_Width * i, top, space * i + padding + rect_Width * (i + 1),
                    rect_Max_Height + textNumberSizeHeight + padding);
        }

        public Point getPoint(int padding, int i)
        {

            // Centre of column i: with padding 18, space 93 and rect_Width 46, column 2 centres at
            // 2*93 + 18 + 46*2.5 = 319.
            int mstartX = (int) (space * i + padding + rect_Width * (i + 0.5));
            // Same formula as the bar top, so a point sits where a bar of the point's value would
            // end.
            int mStartY = textNumberSizeHeight + padding / 2 + (rect_Max_Height - point_max_value);
            return new Point(mstartX, mStartY);
        }

        public Point getNumberTextPoint(int padding, int i, Paint mPaint)
        {
            int number_length = getTextWidth("" + bar_max_value_str, mPaint);
            // Half the spare width on each side centres the text over the bar; text wider than the
            // bar gives a negative offset and spills out evenly.
            int dexX = (rect_Width - number_length) / 2;
            int mstartX = space * i + padding + rect_Width * i + dexX;
            // This is a baseline for drawText, placed relative to the bar's top so the number
            // moves with the bar's height.
            int mStartY = padding + (rect_Max_Height - bar_max_value);
            return new Point(mstartX, mStartY);
        }

        public Point getTextPoint(int padding, int i, Paint mPaint)
        {
            //1,算出文本的长度
            int lenght = getTextWidth("" + label, mPaint);
            //2.算出偏移量
            int dexX = (rect_Width - lenght) / 2;
            int mstartX = space * i + padding + rect_Width * i + dexX;
            // Baseline one text row plus padding/2 below the shared bar bottom, so labels line up
            // under the bars.
            int mStartY = textNumberSizeHeight + padding + rect_Max_Height + textSizeHeight + padding / 2;
            return new Point(mstartX, mStartY);
        }
    }

    public void setDatas(Object datas)
    {

        // Expects a list of maps with keys label, bar_max_value, point_max_value, point_color and
        // bar_color.
        ArrayList<HashMap> rawdatas = (ArrayList<HashMap>) datas;
        int count = rawdatas.size();
        rect_Max_Height = 0;
        this.datas = new ArrayList<ColumnarInfo>();
        for (int i = 0; i < count; i++)
        {
            HashMap<String, Object> rawdata = rawdatas.get(i);
            ColumnarInfo columnarInfo = new ColumnarInfo();
            columnarInfo.label = (String) rawdata.get("label");
            // Values are parsed as floats and truncated, so "12.7" gives 12, while
            // bar_max_value_str keeps "12.7" for display.
            columnarInfo.bar_max_value = (int)Float.parseFloat("" + rawdata.get("bar_max_value"));
            columnarInfo.bar_max_value_str = "" + rawdata.get("bar_max_value");
            columnarInfo.point_color = "" + rawdata.get("point_color");
            // Colours may be given with or without the leading "#"; both forms end up acceptable
            // to Color.parseColor.
            if (!columnarInfo.point_color.startsWith("#"))
            {
                columnarInfo.point_color = "#" + columnarInfo.point_color;
            }
            columnarInfo.point_max_value = (int)Float.parseFloat("" + rawdata.get("point_max_value"));
            columnarInfo.bar_color = "" + rawdata.get("bar_color");
            if (!columnarInfo.bar_color.startsWith("#"))
            {
                columnarInfo.bar_color = "#" + columnarInfo.bar_color;
            }
            this.datas.add(columnarInfo);
            // Only bar values set the maximum. Point values are scaled by the same factor but do
            // not take part in finding it.
            rect_Max_Height = Math.max(rect_Max_Height, columnarInfo.bar_max_value);
        }

        // Worked case: heigth 400, textNumberSizeHeight 20, padding 30 gives 300 px; with a
        // largest bar of 150, scale is 2, so a bar of 75 becomes 150 px.
        float height = heigth - textNumberSizeHeight * 2 - padding * 2;
        scale = height / (rect_Max_Height);
        rect_Max_Height =(int) (scale * (rect_Max_Height));
        for (int i = 0; i < count; i++)
        {
            ColumnarInfo columnarInfo = this.datas.get(i);
            columnarInfo.bar_max_value =(int) (columnarInfo.bar_max_value * scale);
            columnarInfo.point_max_value = (int)(columnarInfo.point_max_value * scale);
        }

        // Width left after the bars and both outer paddings is split into count - 1 gaps. For
        // example, width 640, five bars of 46 and padding 18 leave 374, so space is 93.
        int maxSpace = width - rect_Width * count - padding * 2;
        // a single bar has no gap between bars
        space = count != 1 ? maxSpace / (count - 1) : 0;
        // The grey background runs from the top down to the shared bar bottom, so labels fall
        // below it.
        bgrect = new Rect(0, 0, width, (rect_Max_Height + textNumberSizeHeight + padding));

        // Can be called from any thread; the redraw happens later on the UI thread.
        postInvalidate();
    }

    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // which becomes 8.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context context, float spValue)
    {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


}
