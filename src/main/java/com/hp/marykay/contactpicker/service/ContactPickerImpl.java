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

/**
 * Lua-facing picker service; callbacks and translated texts are static, so every instance shares
 * them.
 */
public class ContactPickerImpl extends AbstractLuaTableCompatible implements
		IService {

	private static final String TAG = ContactPickerImpl.class.getSimpleName();
	private Context context;

	private String saveFileName;

	public static int height = 0;
	public static int width = 0;
	public static boolean needResize = false;

	/**
	 * Request code sent with the phone picker intent.
	 */
	public static final int SELECT_PHONE_NUMBER = 131;

	private static Activity activity = null;

	public static void setActivity(Activity ac) {
		activity = ac;
	}

	public ContactPickerImpl(Context page) {
		this.context = page;
	}

	public ContactPickerImpl() {
	}

	public void showPicker() {

		PermissionHelper permissionHelper = new PermissionHelper();
		// The picker starts only once permission is granted; on refusal nothing starts and neither
		// callback runs.
		permissionHelper.checkPermission(CAPManager.getLastGlobalSandbox().getContext(),
				new PermissionHelper.PermissionHelperListener() {
					@Override
					public void getPermissionSuccess(int requestCode) {
						Intent intent1 = new Intent(Intent.ACTION_PICK);
						intent1.setType(Phone.CONTENT_TYPE);
						RuntimeContext.getCurrentActivity().startActivityForResult(
								intent1, SELECT_PHONE_NUMBER);
					}

					@Override
					public void getPermissionFail(int requestCode) {
					}
				}, PermissionHelper.CONTACTS);
	}

	private static LuaFunction callback_selectPicture;
	private static LuaFunction callback_cancelPicture;
	public static String cancel = "";
	public static String empty = "";
	public static String title = "";

	/**
	 * Resets the one-shot state after each pick or cancel; the translations and activity are kept.
	 */
	public static void clear() {
		needResize = false;
		callback_selectPicture = null;
		callback_cancelPicture = null;
	}

	public static void success(Object name) {
		Log.i(TAG, "success");
		Log.i(TAG, callback_selectPicture + "");
		if (callback_selectPicture != null) {
			callback_selectPicture.executeWithoutReturnValue(name);
		}
		// Both callbacks are cleared here, so Lua must register them again before the next pick.
		clear();
	}

	public static void cancel() {
		Log.i(TAG, "cancel");
		if (callback_cancelPicture != null) {
			callback_cancelPicture.executeWithoutReturnValue();
		}
		// Clears both callbacks, as success does.
		clear();
	}

	public void addcallbackselectDone(LuaFunction function) {
		ContactPickerImpl.callback_selectPicture = function;
	}

	public void addcallbackselectCancel(LuaFunction function) {
		ContactPickerImpl.callback_cancelPicture = function;
	}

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
