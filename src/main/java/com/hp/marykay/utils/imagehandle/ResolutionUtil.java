/*
 * Scales sizes laid out for a reference canvas to the device screen, and converts between dp and
 * px using the display density. The canvas is 640x960 unless setDefinedSize is given another size.
 */
package com.hp.marykay.utils.imagehandle;

import android.util.DisplayMetrics;

import com.hp.eos.android.context.RuntimeContext;

public class ResolutionUtil {
    public static final int IPHONE_HEIGHT = 960;
    public static final int IPHONE_WIDTH = 640;
    private float density;
    private float screenHeight;
    private float screenWidth;
    private float definedWidth;
    private float definedHeight;
    private float ratio;

    public ResolutionUtil() {
        setDefinedSize(IPHONE_WIDTH, IPHONE_HEIGHT);
    }

    /**
     * Reads the display metrics once per call, so the values stay as measured here until it is
     * called again. The ratio is the smaller of the two axis scales, so scaled content fits both
     * ways: a 1080x1920 screen gives min(1920/960, 1080/640) = min(2.0, 1.6875) = 1.6875, and
     * coordinate 100 becomes 168.
     */
    public void setDefinedSize(int definedWidth, int definedHeight) {
        this.definedWidth = definedWidth;
        this.definedHeight = definedHeight;
        DisplayMetrics dm = RuntimeContext.getContext().getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.ratio = Math.min(this.screenHeight / this.definedHeight, this.screenWidth / this.definedWidth);
        this.density = dm.density;
    }

    public int getCompatibleCoordinate(int coord) {
        return (int) (coord * this.ratio);
    }

    public int getCompatibleFontSize(int size) {
        return (int) (size * this.ratio);
    }

    public int getScreenWidth() {
        return (int) this.screenWidth;
    }

    public int getScreenHeight() {
        return (int) this.screenHeight;
    }

    public float getRatio() {
        return this.ratio;
    }

    public float getDefinedWidth() {
        return this.definedWidth;
    }

    public float getDefinedHeight() {
        return this.definedHeight;
    }

    /**
     * Uses the same smaller-axis rule as ratio, but always against 640x960 and regardless of
     * setDefinedSize.
     */
    public float getRatioToIPhone() {
        return Math.min(this.screenHeight / IPHONE_HEIGHT, this.screenWidth / IPHONE_WIDTH);
    }

    public int getCoordinateToIPhone(int coord) {
        return (int) (getRatioToIPhone() * coord);
    }

    public int getFontSizeToIPhone(int size) {
        return (int) (getRatioToIPhone() * size);
    }

    public int dip2px(float dpValue) {
        // Adding 0.5 before truncation rounds positive results to the nearest integer: density
        // 2.75 and 10 dp give 28 px.
        return (int) ((this.density * dpValue) + 0.5f);
    }

    public int px2dip(float pxValue) {
        return (int) ((pxValue / this.density) + 0.5f);
    }
}
