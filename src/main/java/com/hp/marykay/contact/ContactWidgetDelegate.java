package com.hp.marykay.contact;

import com.hp.eos.android.delegate.Delegate;

public interface ContactWidgetDelegate extends Delegate {

	/**
	 * Opens the system picker; the picked contact goes to the model's success function.
	 */
	void show();

	/**
	 * Stores a new contact with a mobile number; false when it could not be written.
	 */
	boolean create(String name, String mobile);

	/**
	 * True when no stored contact has this number.
	 */
	boolean isnew(String mobile);
}
