/*
 * Holds the layout data for a grid of cells with a fixed left column and top row, filled from
 * ModelData. mergeFromModelData copies each present key onto a private field without converting
 * it, so sizes, counts and data stay as whatever objects the script supplied. The accessor pairs
 * read and write those raw values. Only noAlign is typed: it is read as a boolean and defaults to
 * false when the key is absent.
 */
package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * Extends UIModel rather than ViewModel, so it inherits that base's merge of the common keys
 * before adding its own.
 */
public class TableModel extends UIModel {

    private static final long serialVersionUID = 1L;

    /*左上角固定宽度*/
    private Object __left_width;
    /*左上角固定高度*/
    private Object __top_height;
    /*列数*/
    private Object __column_count;
    /*行数*/
    private Object __row_count;
    /*每个单元格的宽度*/
    private Object __cell_width;
    /*每个单元格的高度*/
    private Object __cell_height;
    /*中间表数据*/
    private Object __cell_data;
    /*左边表格数据*/
    private Object __left_data;
    /*顶部表格数据*/
    private Object __top_data;
    /*中间采取的自定义视图的方式，__layout为每个单元格的自定义视图*/
    private Object __layout;
    /*左上角布局*/
    private Object leftTopLayout;
    /*是否按照每一个cell的平均高度设置最终高度*/
    public boolean noAlign;

    /**
     * The header height is stored as an untyped Object here, so a caller reading it must check the
     * runtime type itself.
     */
    private Object headerHeight;

    private Object header;


    @Override
    public void mergeFromModelData(ModelData modelData) {
        // Runs the base merge first so that the table-specific keys below are applied on top of
        // the inherited ones.
        super.mergeFromModelData(modelData);
        // Values are stored exactly as getObject returns them. A number such as 80 for
        // "__left_width" stays whatever boxed type the data layer produced, and no range or null
        // check is done.
        if (modelData.has("__left_width")) {
            this.__left_width = modelData.getObject("__left_width");
        }
        if (modelData.has("__top_height")) {
            this.__top_height = modelData.getObject("__top_height");
        }
        if (modelData.has("__column_count")) {
            this.__column_count = modelData.getObject("__column_count");
        }
        if (modelData.has("__row_count")) {
            this.__row_count = modelData.getObject("__row_count");
        }
        if (modelData.has("__cell_width")) {
            this.__cell_width = modelData.getObject("__cell_width");
        }
        if (modelData.has("__cell_height")) {
            this.__cell_height = modelData.getObject("__cell_height");
        }
        if (modelData.has("__cell_data")) {
            this.__cell_data = modelData.getObject("__cell_data");
        }
        if (modelData.has("__left_data")) {
            this.__left_data = modelData.getObject("__left_data");
        }
        if (modelData.has("__top_data")) {
            this.__top_data = modelData.getObject("__top_data");
        }
        if (modelData.has("__layout")) {
            this.__layout = modelData.getObject("__layout");
        }
        if (modelData.has("leftTopLayout")) {
            this.leftTopLayout = modelData.getObject("leftTopLayout");
        }
        // Only this key is converted, through getBoolean. When the key is missing, the field keeps
        // its previous value, or false on a new object.
        if (modelData.has("noAlign")) {
            this.noAlign = modelData.getBoolean("noAlign");
        }
        // The header keys are merged last, but none of these keys depend on the others, so the
        // order does not change the result.
        if (modelData.has("headerHeight")) {
            this.headerHeight = modelData.getObject("headerHeight");
        }
        if (modelData.has("header")) {
            this.header = modelData.getObject("header");
        }
    }

    public Object get__left_width() {
        return __left_width;
    }

    public void set__left_width(Object __left_width) {
        this.__left_width = __left_width;
    }

    public Object get__top_height() {
        return __top_height;
    }

    public void set__top_height(Object __top_height) {
        this.__top_height = __top_height;
    }

    /**
     * Counts come back as Object, so the caller must convert them to a number before sizing rows
     * or columns.
     */
    public Object get__column_count() {
        return __column_count;
    }

    public void set__column_count(Object __column_count) {
        this.__column_count = __column_count;
    }

    public Object get__row_count() {
        return __row_count;
    }

    public void set__row_count(Object __row_count) {
        this.__row_count = __row_count;
    }

    public Object get__cell_width() {
        return __cell_width;
    }

    public void set__cell_width(Object __cell_width) {
        this.__cell_width = __cell_width;
    }

    public Object get__cell_height() {
        return __cell_height;
    }

    public void set__cell_height(Object __cell_height) {
        this.__cell_height = __cell_height;
    }

    /**
     * Overload for callers holding a float. The value is autoboxed to Float and stored in the same
     * Object field, so get__cell_height returns a Float after this call.
     */
    public void set__cell_height(float __cell_height) {
        this.__cell_height = __cell_height;
    }

    /**
     * The cell data is returned as the same object reference that was merged or set, with no copy
     * made here.
     */
    public Object get__cell_data() {
        return __cell_data;
    }

    public void set__cell_data(Object __cell_data) {
        this.__cell_data = __cell_data;
    }

    public Object get__left_data() {
        return __left_data;
    }

    public void set__left_data(Object __left_data) {
        this.__left_data = __left_data;
    }

    public Object get__top_data() {
        return __top_data;
    }

    public void set__top_data(Object __top_data) {
        this.__top_data = __top_data;
    }

    public Object get__layout() {
        return __layout;
    }

    public void set__layout(Object __layout) {
        this.__layout = __layout;
    }

    public Object getLeftTopLayout() {
        return leftTopLayout;
    }

    public void setLeftTopLayout(Object leftTopLayout) {
        this.leftTopLayout = leftTopLayout;
    }

    /**
     * Reports the flag that the merge reads from "noAlign".
     */
    public boolean isNoAlign() {
        return noAlign;
    }

    public void setNoAlign(boolean noAlign) {
        this.noAlign = noAlign;
    }

    public Object getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(Object headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * Returns the raw header object as merged; it is null until a "header" key arrives or
     * setHeader is called.
     */
    public Object getHeader(){
        return header;
    }

    public void setHeader(Object header){
        this.header = header;
    }
}
