/*
 * Provides a page widget that picks a contact through the system picker, adds a contact with a
 * mobile number, and reports whether a number is already stored. The constructor asks for the
 * contacts permission with empty callbacks, so the widget is built whether or not it is granted.
 * show() launches the picker with CONTACT_PICKER_REQUEST and this widget as the result callback,
 * and onResult hands the chosen name and number to the model's success function. create writes
 * through the legacy Contacts.People provider, while isnew queries ContactsContract.PhoneLookup.
 */
package com.hp.marykay.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.activity.PageController;
import com.hp.eos.android.conf.PermissionHelper;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.luajava.LuaFunction;

public class ContactWidget extends AbstractUIWidget<ContactModel> implements
		ContactWidgetDelegate, PageController.PageActivityIntentCallback {

	/**
	 * onResult compares against this code so that it ignores results of other requests delivered
	 * to the same callback.
	 */
	private static final int CONTACT_PICKER_REQUEST = 11111;

	public ContactWidget(final ContactModel model,
			final PageSandbox pageSandbox) {
		super(model, pageSandbox);

		PermissionHelper permissionHelper = new PermissionHelper();
		// Both listener methods are empty, so later provider calls still run even if the
		// permission was refused.
		permissionHelper.checkPermission(RuntimeContext.getCurrentActivity(),
				new PermissionHelper.PermissionHelperListener() {
					@Override
					public void getPermissionSuccess(int requestCode) {

					}

					@Override
					public void getPermissionFail(int requestCode) {

					}
				}, PermissionHelper.CONTACTS );
	}

	private LinearLayout innerView;

	@Override
	protected void onCreateView(Context context) {

		super.onCreateView(context);

		// innerView() returns null until this runs, because the field is only assigned here.
		innerView = new LinearLayout(context);
		innerView.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public View innerView() {
		return innerView;
	}

	@Override
	public void show() {
		PageContainerActivity activity = (PageContainerActivity) getPageSandbox()
				.getPage().getActivity();
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Restricting the type to phone entries makes the picker return a phone data row, which is
		// why onResult can read Phone.NUMBER from it.
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		// Passing this widget makes the activity route the result back to onResult.
		activity.startActivityForResult(intent, CONTACT_PICKER_REQUEST,
				ContactWidget.this);
	}

	@Override
	public boolean create(String name, String mobile) {
		try {
			ContentValues values = new ContentValues();
			values.put(Contacts.People.NAME, name);
			// The person row is inserted first because its returned URI is the parent under which
			// the phone row is added.
			Uri contactUri = RuntimeContext.getContext().getContentResolver()
					.insert(Contacts.People.CONTENT_URI, values);
			if (contactUri != null) {
				Uri phoneRecord = Uri.withAppendedPath(contactUri,
						Contacts.People.Phones.CONTENT_DIRECTORY);
				// The same ContentValues is reused, so it is cleared to keep NAME out of the phone
				// row.
				values.clear();
				values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
				values.put(Contacts.People.Phones.NUMBER, mobile);
				RuntimeContext.getContext().getContentResolver()
						.insert(phoneRecord, values);
			}
			// Returns true whenever no exception is thrown, including when the person insert
			// returns null and no phone row is written.
			return true;
		} catch (Exception exception) {
			Log.e(TAG, "save contact failed -- " + exception.toString());
			return false;
		}
	}

	@Override
	public boolean isnew(String mobile) {

		// Uri.encode escapes characters such as '+' or spaces so the number forms a single path
		// segment of the filter URI.
		Uri personUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(mobile));
		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.NUMBER };
		Cursor cursor = RuntimeContext.getContext().getContentResolver()
				.query(personUri, projection, null, null, null);
		boolean exists = false;
		if (cursor != null) {
			// moveToFirst is true only if at least one contact matches; a stored number gives
			// exists true and isnew false, and a null cursor counts as not found, so isnew returns
			// true.
			exists = cursor.moveToFirst();
			cursor.close();
		}
		return !exists;
	}

	/**
	 * Receives the picked contact and passes its name and phone number to the
	 * model's success function.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CONTACT_PICKER_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {

				Uri uri = data.getData();

				if (uri == null) {
					Log.e(TAG, "uri is null");
					return;
				}

				// managedQuery lets the root activity manage the cursor's lifecycle, which is why
				// it is not closed here.
				Cursor cursor = RuntimeContext.getRootActivity()
						.managedQuery(uri, null, null, null, null);

				// Only the first row is read; an empty result calls nothing.
				if (cursor != null && cursor.moveToFirst()) {

					String name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					String phone = cursor

							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// The Lua function receives the name first and the phone number second.
					LuaFunction function = model.getSuccessFunction();
					function.executeWithoutReturnValue(name, phone);
				}
			}

		}
	}
}
