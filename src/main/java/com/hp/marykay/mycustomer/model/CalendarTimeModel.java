package com.hp.marykay.mycustomer.model;

/**
 * Model of the time picker: params is the map of date ("yyyy-MM-dd HH:mm") and success function.
 */
public class CalendarTimeModel extends CalendarModel {

	private static final long serialVersionUID = 1L;
}
