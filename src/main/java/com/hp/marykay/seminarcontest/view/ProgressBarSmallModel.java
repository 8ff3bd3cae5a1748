package com.hp.marykay.seminarcontest.view;

/**
 * The same keys as ProgressBarModel.
 */
public class ProgressBarSmallModel extends ProgressBarModel {
	private static final long serialVersionUID = 1L;
}
