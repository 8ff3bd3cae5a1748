package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.UIModel;

/**
 * Model of the chart. The bars come as data (see ColumnarWidget.setData).
 */
public class ColumnarModel extends UIModel {

	private static final long serialVersionUID = 1L;
}
