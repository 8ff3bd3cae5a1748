/*
 * Opens the system phone picker for Lua and relays the outcome to Lua callbacks. The callbacks,
 * translation strings and resize fields are static, so every instance shares them and they must be
 * set before showPicker. success and cancel are static entry points for whatever code receives the
 * result; each runs its callback once if one is registered and then clear() drops both, so Lua has
 * to register again before the next pick.
 */
package com.hp.marykay.contactpicker.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.conf.PermissionHelper;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.luajava.LuaFunction;

public class ContactPickerImpl extends AbstractLuaTableCompatible implements
		IService {

	private static final String TAG = ContactPickerImpl.class.getSimpleName();
	private Context context;

	private String saveFileName;

	public static int height = 0;
	public static int width = 0;
	public static boolean needResize = false;

	/**
	 * The picker is started with this request code, so the activity's result handler sees it on
	 * the returned result.
	 */
	public static final int SELECT_PHONE_NUMBER = 131;

	private static Activity activity = null;

	public static void setActivity(Activity ac) {
		activity = ac;
	}

	public ContactPickerImpl(Context context) {
		this.context = context;
	}

	public ContactPickerImpl() {
	}

	public void showPicker() {

		PermissionHelper permissionHelper = new PermissionHelper();
		// The picker opens only when permission is granted; on failure nothing happens and neither
		// Lua callback runs.
		permissionHelper.checkPermission(CAPManager.getLastGlobalSandbox().getContext(),
				new PermissionHelper.PermissionHelperListener() {
					@Override
					public void getPermissionSuccess(int requestCode) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType(Phone.CONTENT_TYPE);
						// The picker is started from the framework's current activity, so that
						// activity receives the result.
						RuntimeContext.getCurrentActivity().startActivityForResult(
								intent, SELECT_PHONE_NUMBER);
					}

					@Override
					public void getPermissionFail(int requestCode) {
					}
				}, PermissionHelper.CONTACTS);
	}

	private static LuaFunction callback_selectContact;
	private static LuaFunction callback_cancelContact;
	public static String cancel = "";
	public static String empty = "";
	public static String title = "";

	/**
	 * Only needResize and the two callbacks are reset; height, width and the translation strings
	 * keep their values.
	 */
	public static void clear() {
		needResize = false;
		callback_selectContact = null;
		callback_cancelContact = null;
	}

	public static void success(Object contact) {
		Log.i(TAG, "success");
		Log.i(TAG, callback_selectContact + "");
		// The null check means a result arriving after clear() or before registration is only
		// logged.
		if (callback_selectContact != null) {
			callback_selectContact.executeWithoutReturnValue(contact);
		}
		clear();
	}

	public static void cancel() {
		Log.i(TAG, "cancel");
		if (callback_cancelContact != null) {
			callback_cancelContact.executeWithoutReturnValue();
		}
		clear();
	}

	public void addcallbackselectDone(LuaFunction function) {
		ContactPickerImpl.callback_selectContact = function;
	}

	public void addcallbackselectCancel(LuaFunction function) {
		ContactPickerImpl.callback_cancelContact = function;
	}

	/**
	 * The strings are stored statically, so a later call overwrites them for every instance.
	 */
	public void addTranslation(String title, String cancel, String empty) {
		ContactPickerImpl.title = title;
		ContactPickerImpl.cancel = cancel;
		ContactPickerImpl.empty = empty;
	}

	@Override
	public boolean singleton() {
		return true;
	}

}
