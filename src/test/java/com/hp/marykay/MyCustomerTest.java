/*
 * Builds the mycustomer widgets through WidgetFactory from plain model maps, adds each widget's
 * view to the host activity's content, and drives it with made-up touch events, main looper idling
 * and software draws, then checks the recorded callbacks and the drawn pixels. Posted work and
 * animations only move on as the helpers idle the looper, and some widgets act only when they are
 * drawn, so the helpers draw a frame between moves. The date and time pickers, gesture view,
 * chart, pager layouts, grid table, circle image and photo activity each have their own tests; map
 * builds the model maps and Host.recorder the Lua callbacks.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.android.widget.ListWidgetCell;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.mycustomer.model.CalendarTimeModel;
import com.hp.marykay.mycustomer.view.CircleImageView;
import com.hp.marykay.mycustomer.view.ColumnarView;
import com.hp.marykay.mycustomer.view.MyComplexLayout;
import com.hp.marykay.mycustomer.view.MyLayout;
import com.hp.marykay.mycustomer.widget.CalendarAllWidget;
import com.hp.marykay.mycustomer.widget.CalendarDateWidget;
import com.hp.marykay.mycustomer.widget.CalendarDateWidgetDelegate;
import com.hp.marykay.mycustomer.widget.CalendarTimeWidget;
import com.hp.marykay.mycustomer.widget.CircleImageWidget;
import com.hp.marykay.mycustomer.widget.ComplexListWidget;
import com.hp.marykay.mycustomer.widget.MoveUpWidget;
import com.hp.marykay.mycustomer.widget.TableWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The mycustomer widgets, built from their model maps as a Lua page builds them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCustomerTest {
    /**
     * Each test gets a freshly started host activity and a new MyCustomer page.
     */
    private PageContainerActivity activity;
    private PageSandbox page;

    @Before
    public void setUp() {
        activity = Host.start();
        page = Host.page("MyCustomer");
    }

    /**
     * Reads alternate keys and values: map("type", "view") gives {type=view}; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * The rect is set before createView so the view is built at that size; it is added to the
     * content before onFront, and the idle lets the work posted by both run.
     */
    private AbstractUIWidget show(Map<String, Object> model, float width, float height) {
        AbstractUIWidget widget = WidgetFactory.createWidget(ModelDataFactory.parse(model), page);
        widget.setCurrentRect(new ERect(0, 0, width, height));
        widget.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(widget.innerView());
        widget.onFront();
        idle(100);
        return widget;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws frames for a second, as the screen would, so that scrolling animations run to their end. */
    private static void settle(View view) {
        // 60 frames of 16 ms, about one second.
        for (int i = 0; i < 60; i++) {
            idle(16);
            draw(view);
        }
    }

    /** Drags a wheel up by ten moves of step pixels, holds still, and lifts. */
    private static void slowDrag(ListView wheel, int step) {
        // Traced for step 11: DOWN at y 150, moves at 139 down to 40 for i 1 to 10, a 300 ms hold
        // after the tenth, one more move at 40 (the min caps i at 10), then UP at 40.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 40, 150 - step * Math.min(i, 10), 0));
            idle(i == 10 ? 300 : 16);
            draw(wheel);
        }
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger drags across the view by (dx, dy) in five moves, a frame drawn after each; returns the last move. */
    private static MotionEvent drag(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        MotionEvent move = null;
        for (int i = 1; i <= 5; i++) {
            idle(16);
            draw(view);
            // Move i sits at i fifths of the drag: for dx -250 the x steps are -50, -100, -150,
            // -200, -250 from the start.
            move = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 5,
                    y + dy * i / 5, 0);
            view.dispatchTouchEvent(move);
        }
        idle(16);
        draw(view);
        return move;
    }

    /** The finger lifts where it last moved to. */
    private static void lift(View view, MotionEvent last) {
        // Keeps the down time of the last move, so the lift ends the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(last.getDownTime(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, last.getX(), last.getY(), 0));
    }

    @Test
    public void datePickerReportsThePickedDate() {
        List<Object[]> picked = new ArrayList<>();
        CalendarDateWidget picker = (CalendarDateWidget) show(map("type", "linedatepicker"), 320, 400);
        // The date parts are doubles, the type Lua numbers arrive in.
        picker._LUA_setShowparams(new HashMap<>(map("date", new HashMap<>(map("year", 2024.0, "month", 3.0, "day", 15.0)),
                "success", Host.recorder(picked))));
        idle(100);
        // drawing the wheels marks the row each shows in its middle as picked
        draw(picker.innerView());
        idle(500);
        // Only the latest report counts, and its parts carry no zero padding.
        assertEquals("2024-3-15", picked.get(picked.size() - 1)[0]);
    }

    @Test
    public void timePickerReportsThePickedDateAndTime() {
        List<Object[]> picked = new ArrayList<>();
        CalendarAllWidget picker = (CalendarAllWidget) show(map("type", "linetimepicker"), 320, 400);
        // A leap day, given as a string this time; it is reported as "2024-2-29 9:5", unpadded.
        picker._LUA_setShowparams(new HashMap<>(map("date", "2024-02-29 09:05", "success", Host.recorder(picked))));
        idle(100);
        draw(picker.innerView());
        idle(500);
        assertEquals("2024-2-29 9:5", picked.get(picked.size() - 1)[0]);
    }

    @Test
    public void timePickerSettlesOnTheRowDraggedToItsMiddle() {
        List<Object[]> picked = new ArrayList<>();
        CalendarAllWidget picker = (CalendarAllWidget) show(map("type", "linetimepicker"), 320, 400);
        picker._LUA_setShowparams(new HashMap<>(map("date", "2024-02-29 09:05", "success", Host.recorder(picked))));
        idle(600);
        // a slow drag up, held still before the finger lifts, leaves 11 o'clock under the wheel's
        // middle, though too far off it for drawing to mark it as picked
        ListView hours = (ListView) picker.innerView().findViewById(R.id.hours);
        // A step of 11 moves the hours wheel 110 px up.
        slowDrag(hours, 11);
        settle(hours);
        // Child 2 counts from the first visible row; the settled wheel shows 11 there, and the
        // report keeps the minute at 5.
        assertEquals("11", ((TextView) hours.getChildAt(2)).getText());
        assertEquals("2024-2-29 11:5", picked.get(picked.size() - 1)[0]);
    }

    @Test
    public void timePickerMovesDay31ToTheLastDayOfTheMonthDraggedTo() {
        List<Object[]> picked = new ArrayList<>();
        CalendarAllWidget picker = (CalendarAllWidget) show(map("type", "linetimepicker"), 320, 400);
        picker._LUA_setShowparams(new HashMap<>(map("date", "2024-01-31 10:00", "success", Host.recorder(picked))));
        idle(600);
        // a slow drag up by a row, from January to February
        ListView month = (ListView) picker.innerView().findViewById(R.id.month);
        // A step of 6 moves the month wheel 60 px up.
        slowDrag(month, 6);
        settle(picker.innerView());
        // February of 2024 has 29 days, so day 31 becomes 29 while the time 10:0 stays.
        assertEquals("2024-2-29 10:0", picked.get(picked.size() - 1)[0]);
    }

    @Test
    public void timePickersKeepTheScriptsDateThroughAFrameChange() {
        List<Object[]> picked = new ArrayList<>();
        Map<String, Object> built = map("date", "2020-05-05 05:05", "success", Host.recorder(picked));
        // This picker is built straight from a CalendarTimeModel, not through the factory, and its
        // view is added by hand.
        CalendarTimeModel model = new CalendarTimeModel();
        model.setParams(new HashMap<>(built));
        AbstractUIWidget time = new CalendarTimeWidget(model, page);
        time.setCurrentRect(new ERect(0, 0, 320, 400));
        time.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(time.innerView());
        // The factory-built picker gets the same params as the model, with the 2020 date the
        // script started with.
        List<AbstractUIWidget> pickers = Arrays.asList(show(map("type", "linetimepicker", "params", new HashMap<>(built)), 320, 400), time);
        // The date-time picker reports date and time; the time picker reports only "9:5".
        String[] shown = { "2024-2-29 9:5", "9:5" };
        for (int i = 0; i < 2; i++) {
            ((CalendarDateWidgetDelegate) pickers.get(i))._LUA_setShowparams(new HashMap<>(map("date", "2024-02-29 09:05",
                    "success", Host.recorder(picked))));
            // A rect moved 20 px down, then reloaded; the picker must still report the date set
            // just before, not the 2020 one from its model.
            pickers.get(i).setCurrentRect(new ERect(0, 20, 320, 400));
            pickers.get(i).reloadRect();
            settle(pickers.get(i).innerView());
            assertEquals(shown[i], picked.get(picked.size() - 1)[0]);
        }
    }

    @Test
    public void datePickerSettlesBesideTheDividerADragStopsOn() {
        List<Object[]> picked = new ArrayList<>();
        CalendarDateWidget picker = (CalendarDateWidget) show(map("type", "linedatepicker"), 320, 400);
        picker._LUA_setShowparams(new HashMap<>(map("date", new HashMap<>(map("year", 2023.0, "month", 11.0, "day", 28.0)),
                "success", Host.recorder(picked))));
        idle(600);
        // a slow drag up stops as soon as the month wheel's middle falls on the divider below November
        ListView month = (ListView) picker.innerView().findViewById(R.id.month);
        long t = SystemClock.uptimeMillis();
        // Starting at y 150, the finger moves up one pixel per frame until the point (40, 150)
        // hits no row, which means it lies on a divider.
        int y = 150;
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        while (month.pointToPosition(40, 150) != ListView.INVALID_POSITION) {
            month.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 40, --y, 0));
            idle(16);
        }
        // A 300 ms hold before the lift, so the wheel settles from a standstill and not from a
        // fling.
        idle(300);
        month.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, y, 0));
        settle(month);
        // From the divider below November the wheel settles on December, and the report keeps the
        // day 28.
        assertEquals("12月", ((TextView) month.getChildAt(2)).getText());
        assertEquals("2023-12-28", picked.get(picked.size() - 1)[0]);
    }

    @Test
    public void gestureViewReportsATapAndASwipe() {
        List<Object[]> swipes = new ArrayList<>();
        // onTouch as a string is Lua code that the page puts in luaBuffers; onSwipe as a recorder
        // gets the direction.
        View view = show(map("type", "gestureView", "onTouch", "tapped()", "onSwipe", Host.recorder(swipes)), 300, 300)
                .innerView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        // Down and up at the same point 50 ms apart is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 150, 0));
        assertEquals(Arrays.asList("tapped()"), page.luaBuffers);

        // later than any touch an earlier test gave the pooled velocity trackers, which keep its time
        t = SystemClock.uptimeMillis() + 60000;
        // 200 px to the left in 60 ms, read as a left swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 120, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 150, 0));
        assertEquals(1, swipes.size());
        assertEquals("left", swipes.get(0)[0]);
    }

    @Test
    public void gestureViewReportsADoubleTapToTheWidget() {
        List<Object[]> taps = new ArrayList<>(), doubleTaps = new ArrayList<>();
        AbstractUIWidget gesture = show(map("type", "gestureView", "onTouch", Host.recorder(taps),
                "onDoubleTouch", Host.recorder(doubleTaps)), 300, 300);
        long down = 0;
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Each DOWN starts a new down time, which the following UP keeps; two taps, 50 ms
            // apart, make a double tap.
            down = action == MotionEvent.ACTION_DOWN ? SystemClock.uptimeMillis() : down;
            gesture.innerView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 150, 150, 0));
            idle(50);
        }
        // The tap callbacks get the widget itself as their only argument.
        assertEquals(Arrays.asList(gesture), Arrays.asList(taps.get(0)));
        assertEquals(1, doubleTaps.size());
        assertEquals(Arrays.asList(gesture), Arrays.asList(doubleTaps.get(0)));
    }

    @Test
    public void chartDrawsOneBarPerEntryInItsColour() {
        // "data" names the key in the data provider that holds the bar entries.
        AbstractUIWidget chart = show(map("type", "chartview", "data", "bars"), 320, 200);
        List<Map<String, Object>> bars = new ArrayList<>();
        bars.add(new HashMap<>(map("label", "Jan", "bar_max_value", 40.0, "point_max_value", 10.0,
                "bar_color", "ff0000", "point_color", "#000000")));
        bars.add(new HashMap<>(map("label", "Feb", "bar_max_value", 20.0, "point_max_value", 5.0,
                "bar_color", "0000ff", "point_color", "#000000")));
        chart.setDataProvider(map("bars", bars));
        idle(100);
        Bitmap drawn = draw(chart.innerView());
        // bar i starts at 12 dp + i * (width spacing); the bars are 46/640 of the screen wide
        int barWidth = activity.getResources().getDisplayMetrics().widthPixels * 46 / 640;
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        // The column through the middle of the first bar holds red; the one through the last bar,
        // measured from the right edge, holds blue and no red.
        assertTrue(column(drawn, pad + barWidth / 2).contains(Color.RED));
        assertTrue(column(drawn, drawn.getWidth() - pad - barWidth / 2).contains(Color.BLUE));
        assertFalse(column(drawn, drawn.getWidth() - pad - barWidth / 2).contains(Color.RED));

        // a chart that a layout file inflates draws the same
        ColumnarView inflated = new ColumnarView(activity, null);
        inflated.width = drawn.getWidth();
        inflated.heigth = drawn.getHeight();
        inflated.setDatas(bars);
        inflated.layout(0, 0, drawn.getWidth(), drawn.getHeight());
        assertEquals(column(drawn, pad + barWidth / 2), column(draw(inflated), pad + barWidth / 2));
    }

    /**
     * A 100-high header keeping 20, two sectionlist pages, and recorders for willchange and
     * onchange; used for both complexlist and moveup.
     */
    private Map<String, Object> pagerModel(String type, List<Object[]> will, List<Object[]> changed) {
        return map("type", type, "headerHeight", 100.0, "headerKeep", 20.0, "header", map("type", "view"),
                "willchange", Host.recorder(will), "onchange", Host.recorder(changed),
                "subitems", Arrays.asList(map("type", "sectionlist"), map("type", "sectionlist")));
    }

    @Test
    public void complexListReportsThePageChangeAndTheHeaderState() {
        List<Object[]> will = new ArrayList<>(), changed = new ArrayList<>(), header = new ArrayList<>();
        Map<String, Object> model = pagerModel("complexlist", will, changed);
        model.put("onHeaderStateChanged", Host.recorder(header));
        AbstractUIWidget list = show(model, 320, 480);
        // The report made on showing gives state 2 for a header that sits in the list.
        assertEquals("the header sits in the list", Arrays.asList(list, 2), Arrays.asList(header.get(0)));

        ((ComplexListWidget) list)._LUA_switch(1);
        // One switch to page 1 gives exactly one willchange and one onchange, both with (list, 1).
        settle(list.innerView());
        assertEquals(1, will.size());
        assertEquals(Arrays.asList(list, 1), Arrays.asList(will.get(0)));
        assertEquals(1, changed.size());
        assertEquals(Arrays.asList(list, 1), Arrays.asList(changed.get(0)));
    }

    @Test
    public void complexListShowsTheHeaderStripOnThePageSwipedTo() {
        List<Object[]> header = new ArrayList<>();
        Map<String, Object> model = pagerModel("complexlist", new ArrayList<>(), new ArrayList<>());
        model.put("header", map("type", "view", "backgroundColor", "#ff0000"));
        model.put("onHeaderStateChanged", Host.recorder(header));
        AbstractUIWidget list = show(model, 320, 480);
        // Drags 250 px left from (300, 300), then lifts where the last move ended.
        lift(list.innerView(), drag(list.innerView(), 300, 300, -250, 0));
        settle(list.innerView());
        // The red header strip is drawn at the top of page 1, and the last header report gives
        // page 1.
        assertEquals(Color.RED, draw(list.innerView()).getPixel(160, 5));
        assertEquals("pinned above page 1", Arrays.asList(list, 1), Arrays.asList(header.get(header.size() - 1)));
    }

    @Test
    public void complexListKeepsTheHeaderPinnedWhenPage0StopsScrollingBehindPage1() {
        ComplexListWidget list = (ComplexListWidget) show(pagerModel("complexlist", new ArrayList<>(), new ArrayList<>()), 320, 480);
        MyComplexLayout layout = (MyComplexLayout) list.innerView();
        ListView rows = layout.views.get(0).getListView();
        ((ArrayAdapter<Object>) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter()).addAll(Collections.nCopies(60, "row"));
        // Sixty rows give page 0's list room to keep scrolling after the flick.
        idle(100);
        // a quick flick up on page 0's list, and page 1 shown while the list still runs
        long t = SystemClock.uptimeMillis() + 60000;
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // DOWN at y 400, moves at 300, 200 and 100 10 ms apart, UP at 100: a fast flick up.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 160, 400 - 100 * Math.min(i, 3), 0));
        }
        list._LUA_switch(1);
        settle(layout);
        // The header must still be pinned: one child in the layout's header.
        assertEquals(1, layout.header.getChildCount());
    }

    @Test
    public void complexListRefreshesOnAPullPastDragDownMinMovement() {
        List<Object[]> states = new ArrayList<>(), refreshes = new ArrayList<>();
        Map<String, Object> model = pagerModel("complexlist", new ArrayList<>(), new ArrayList<>());
        model.put("dragDownLayout", map("type", "view", "backgroundColor", "#0000ff"));
        model.put("dragDownMinMovement", 50.0);
        model.put("onDragDownStateChanged", Host.recorder(states));
        model.put("onDragDownAction", Host.recorder(refreshes));
        AbstractUIWidget list = show(model, 320, 480);
        // the list follows the finger by half: 100 px down after a 200 px drag
        MotionEvent last = drag(list.innerView(), 160, 100, 0, 200);
        // The pull opened 100 px at the top, and y 75 lies inside it, where the blue drag-down
        // layout shows.
        assertEquals("the drag-down layout in the pulled space", Color.BLUE, draw(list.innerView()).getPixel(160, 75));
        // No refresh before the finger lifts.
        assertEquals(0, refreshes.size());
        lift(list.innerView(), last);
        assertEquals(Arrays.asList(list), Arrays.asList(refreshes.get(0)));
        List<Object> reported = new ArrayList<>();
        for (Object[] state : states) {
            reported.add(state[1]);
        }
        // The drag-down states run 1 pulled, 2 past the minimum, 0 back.
        assertEquals("pulled, past the minimum, back", Arrays.asList(1, 2, 0), reported);
    }

    @Test
    public void moveUpSwitchesOnlyWhenToldWithSwipingOff() {
        List<Object[]> will = new ArrayList<>(), changed = new ArrayList<>();
        MoveUpWidget moveUp = (MoveUpWidget) show(pagerModel("moveup", will, changed), 320, 480);
        // Swiping is turned off with the string "false".
        moveUp._LUA_setSwipe("false");
        View pages = moveUp.innerView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x falls from 300 to 50 in steps of 50, 10 ms apart: a 250 px swipe left.
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 300 - 50 * i, 300, 0));
        }
        settle(pages);
        // The one willchange is the (moveUp, 0) made on showing; the swipe added none.
        assertEquals("no swiping", 1, will.size());

        // A switch from the script still works with swiping off.
        moveUp._LUA_switch(1);
        settle(moveUp.innerView());
        assertEquals(2, will.size());
        assertEquals(Arrays.asList(moveUp, 0), Arrays.asList(will.get(0)));
        assertEquals(Arrays.asList(moveUp, 1), Arrays.asList(will.get(1)));
        assertEquals(2, changed.size());
        assertEquals(Arrays.asList(moveUp, 1), Arrays.asList(changed.get(1)));
    }

    @Test
    public void aHeaderSetAgainReplacesTheOneShown() {
        MoveUpWidget moveUp = (MoveUpWidget) show(pagerModel("moveup", new ArrayList<>(), new ArrayList<>()), 320, 480);
        // Setting a header again must leave exactly one header view.
        moveUp._LUA_setHeader(map("type", "view"));
        assertEquals(1, ((MyLayout) moveUp.innerView()).header.getChildCount());
        ComplexListWidget list = (ComplexListWidget) show(pagerModel("complexlist", new ArrayList<>(), new ArrayList<>()), 320, 480);
        list._LUA_setHeader(map("type", "view"));
        MyComplexLayout layout = (MyComplexLayout) list.innerView();
        // The complex list's header may sit in listheader or in header, so the two counts together
        // must be one.
        assertEquals(1, layout.listheader.getChildCount() + layout.header.getChildCount());
    }

    @Test
    public void pagerLayoutsBuiltWithAStyleTakePagesAndSwitch() {
        // Built with null attributes and style 0; setPages with no pages and null arguments, then
        // switch_(0), must not throw.
        MyLayout moveUp = new MyLayout(activity, null, 0);
        moveUp.setPages(new ArrayList<>(), null, null);
        moveUp.switch_(0);
        MyComplexLayout complex = new MyComplexLayout(activity, null, 0);
        complex.setPages(new ArrayList<>(), null, null);
        complex.switch_(0);
    }

    @Test
    public void gridTableShowsEachCellWithItsData() {
        List<Object[]> asked = new ArrayList<>();
        // Row and column come in as args[1] and args[2]; each cell gets a model whose photo is
        // "r", row, "c", column.
        LuaFunction cellData = new LuaFunction(args -> {
            asked.add(args);
            return map("identifier", "cell", "photo", "r" + args[1] + "c" + args[2]);
        });
        AbstractUIWidget table = show(map("type", "gridtable", "__left_width", 60.0, "__top_height", 30.0,
                "__column_count", 5.0, "__row_count", 2.0, "__cell_width", 80.0, "__cell_height", 40.0,
                "__cell_data", cellData, "__layout", map("type", "circleimage", "data", "photo")), 320, 400);
        ListView rows = (ListView) table.innerView().findViewById(R.id.list_content);
        // Two rows, both visible in 400 px.
        assertEquals(2, rows.getChildCount());
        ViewGroup cells = (ViewGroup) rows.getChildAt(1).findViewById(R.id.content);
        assertEquals(5, cells.getChildCount());
        // Cell 2 of row 1, so its photo is "r1c2".
        ListWidgetCell cell = (ListWidgetCell) ((ViewGroup) cells.getChildAt(2)).getChildAt(0);
        assertEquals("r1c2", ((CircleImageWidget) cell.getWidget()).getSrc());

        // a mostly sideways drag on row 0 reaches its strip, which snaps to a column edge; row 1
        // follows it
        long t = SystemClock.uptimeMillis();
        // 100 px left and 25 px down: mostly sideways.
        float[][] drag = { { 250, 10 }, { 230, 15 }, { 190, 25 }, { 150, 35 } };
        for (int i = 0; i < drag.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, drag[i][0], drag[i][1], 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 35, 0));
        settle(table.innerView());
        // 80 is one cell width, so the strip snapped to a column edge, and row 1 shows the same
        // scroll as row 0.
        assertEquals(80, rows.getChildAt(1).findViewById(R.id.scroll_content).getScrollX());
    }

    @Test
    public void gridTableShowsItsTopLeftCorner() {
        AbstractUIWidget table = show(map("type", "gridtable", "__left_width", 60.0, "__top_height", 30.0,
                "__column_count", 1.0, "__row_count", 1.0, "__cell_width", 80.0, "__cell_height", 40.0,
                "__top_data", map("identifier", "corner", "photo", "c"),
                "leftTopLayout", map("type", "circleimage", "data", "photo")), 320, 400);
        // The first child of the left title container holds the corner cell, whose widget must be
        // shown.
        ViewGroup corner = (ViewGroup) ((ViewGroup) table.innerView().findViewById(R.id.left_title_container)).getChildAt(0);
        assertTrue(((ListWidgetCell) corner.getChildAt(0)).getWidget().innerView().isShown());
    }

    @Test
    public void gridTableShowsColumnTitlesAndReusesItsLeftCells() {
        List<Object> built = new ArrayList<>();
        AbstractUIWidget table = show(map("type", "gridtable", "__left_width", 60.0, "__top_height", 30.0,
                "__column_count", 2.0, "__row_count", 2.0, "__cell_width", 80.0, "__cell_height", 40.0,
                "__top_data", map("identifier", "title", "photo", "t"), "__layout", new LuaFunction(args -> {
                    // Records args[1] each time a layout is built, so the check can count the left
                    // cells made.
                    built.add(args[1]);
                    return map("type", "circleimage", "data", "photo");
                })), 320, 400);
        ViewGroup title = (ViewGroup) ((ViewGroup) table.innerView().findViewById(R.id.right_title_container)).getChildAt(0);
        // The column title takes its photo "t" from __top_data.
        assertEquals("t", ((CircleImageWidget) ((ListWidgetCell) title.getChildAt(0)).getWidget()).getSrc());

        // rows bound again, as on each reload, take the left cells they had from the pool
        ((TableWidget) table)._LUA_set__left_data(map("identifier", "left", "photo", "l"));
        // Three reloads, each settled, so rows are bound again from the pool.
        for (int i = 0; i < 3; i++) {
            table.reload();
            settle(table.innerView());
        }
        // Two rows give two left cells in total; more would mean a reload built new ones.
        assertEquals("one left cell per row", 2, Collections.frequency(built, "left"));
    }

    /** A 100 x 100 picture, red on the left half and blue on the right, in the app's bundle. */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas right = new Canvas(bitmap);
        // The clip limits drawColor to the right half, x 50 to 100.
        right.clipRect(50, 0, 100, 100);
        right.drawColor(Color.BLUE);
        // Written into the app's bundle, where the widget's relative src finds it.
        File file = page.getAppSandbox().resolveFile("images/photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void circleImageCropsTheTurnedPictureToItsCircle() throws Exception {
        photo();
        CircleImageWidget image = (CircleImageWidget) show(map("type", "circleimage", "src", "images/photo.png",
                "maskWidth", 10.0), 100, 100);
        // The picture loads off the main thread, so this polls for up to 100 × 20 ms.
        for (int i = 0; i < 100 && image.getImage() == null; i++) {
            Thread.sleep(20);
            idle(10);
        }
        Bitmap crop = BitmapFactory.decodeFile(image.getSelectedImagePath());
        // The saved crop is 80 px wide for a 100-wide widget with maskWidth 10, and its corner is
        // transparent.
        assertEquals(80, crop.getWidth());
        assertEquals("outside the circle", 0, Color.alpha(crop.getPixel(2, 2)));
        assertEquals(Color.RED, crop.getPixel(20, 40));
        assertEquals(Color.BLUE, crop.getPixel(60, 40));

        // Turning by 180 degrees swaps the halves, so blue is now on the left.
        image.setRotate(180);
        crop = BitmapFactory.decodeFile(image.getSelectedImagePath());
        assertEquals(Color.BLUE, crop.getPixel(20, 40));
        // reSet brings back the picture as loaded, red on the left.
        image.reSet();
        assertEquals(Color.RED, image.getSelectedImage().getImage().getPixel(20, 40));

        // the Base64 JPEGs of the loaded and of the edited picture keep their colours up to the edge
        for (String base64 : new String[] { image.getImageBase64String(), image.getSelectedImageBase64String() }) {
            byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The red and blue boundary is at half the width; points 4 px either side must keep
            // their colour through JPEG encoding.
            int edge = decoded.getWidth() / 2;
            assertTrue(near(decoded.getPixel(edge - 4, 40), Color.RED) && near(decoded.getPixel(edge + 4, 40), Color.BLUE));
        }
    }

    /**
     * The sum of the three channel differences, with alpha ignored, must be at most 6: (250, 2, 1)
     * against pure red gives 5 + 2 + 1 = 8 and fails.
     */
    private static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) + Math.abs(Color.green(colour) - Color.green(expected))
                + Math.abs(Color.blue(colour) - Color.blue(expected)) <= 6;
    }

    @Test
    public void photoActivityShowsThePhotoItsParamNames() throws Exception {
        String path = photo().getAbsolutePath();
        // The circleimage native activity takes the photo path in "param".
        page.getGlobalSandbox().nativeActivityService.pushActivity(page, "circleimage", map("param", path));
        Intent started = shadowOf(activity).getNextStartedActivity();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
        View shown = ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown instanceof CircleImageView);
        Bitmap bitmap = ((BitmapDrawable) ((CircleImageView) shown).getDrawable()).getBitmap();
        // The shown bitmap still has red at x 10 and blue at x 90.
        assertEquals(Color.RED, bitmap.getPixel(10, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(90, 50));
    }

    /**
     * The colours down column x, top to bottom; two such lists are equal only if every pixel
     * matches.
     */
    private static List<Integer> column(Bitmap bitmap, int x) {
        List<Integer> colours = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            colours.add(bitmap.getPixel(x, y));
        }
        return colours;
    }
}
