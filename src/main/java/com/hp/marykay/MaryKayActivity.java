/*
 * Hosts the page container for a Lua-driven app, registers its native widgets and services, and
 * turns launch data into navigation. Push-notification extras and custom-scheme deep links are
 * converted into an "app:/..." string stored as "push_launch" in the global sandbox. When an app
 * other than Login or Bootstrap is already running, the activity also pops back to the country's
 * dashboard. onCreate first clears stale downloaded files and refreshes the launcher shortcut when
 * the version name changes, then blocks briefly for the Firebase push token. The hooks
 * initFrameWork, initialEnvironment, registerWidgets, registerGlobalServices and initLuaPages
 * override the base container, and Salesforce lifecycle events are forwarded to one delegate.
 */
package com.hp.marykay;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cap.widget.waterfall.WaterFallWidget;
import com.cap.widget.waterfall.model.WaterFallModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.conf.PermissionHelper;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.context.ThreadPool;
import com.hp.eos.android.context.model.ApplicationModelManager;
import com.hp.eos.android.data.AppContext;
import com.hp.eos.android.data.EOSMap;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.event.notification.PushNotificationEvent;
import com.hp.eos.android.exception.InitializeException;
import com.hp.eos.android.model.WebViewModel;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.service.ESRegistry;
import com.hp.eos.android.service.dialog.DialogFactory;
import com.hp.eos.android.utils.JSONUtil;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.luajava.LuaTable;
import com.hp.marykay.BusyService.BusyServiceImpl;
import com.hp.marykay.beautycontest.service.BeautyContestServiceImpl;
import com.hp.marykay.calendar.CalendarService;
import com.hp.marykay.channel.view.AdvertisementModel;
import com.hp.marykay.channel.view.AdvertisementWidget;
import com.hp.marykay.channel.view.ManagementModel;
import com.hp.marykay.channel.view.ManagementWidget;
import com.hp.marykay.channel.view.ScoreViewModel;
import com.hp.marykay.channel.view.ScoreViewWidget;
import com.hp.marykay.channel.view.VideoListModel;
import com.hp.marykay.channel.view.VideoListWidget;
import com.hp.marykay.channel.widget.VideoPlayerActivity;
import com.hp.marykay.contact.ContactModel;
import com.hp.marykay.contact.ContactWidget;
import com.hp.marykay.contactpicker.service.ContactPickerImpl;
import com.hp.marykay.customwebview.CustomWebViewModel;
import com.hp.marykay.customwebview.CustomWebViewWidget;
import com.hp.marykay.dialog.MarykayBusyDialog;
import com.hp.marykay.dialog.MarykayProgressDialog;
import com.hp.marykay.downloader.service.DownloaderImpl;
import com.hp.marykay.fingerprintservice.FingerprintService;
import com.hp.marykay.gtm.GtmService;
import com.hp.marykay.imagepicker.service.ImagePickerImpl;
import com.hp.marykay.lua.ImageCropServiceImpl;
import com.hp.marykay.localnotification.ScheduleClient;
import com.hp.marykay.mycustomer.model.CalendarAllModel;
import com.hp.marykay.mycustomer.model.CalendarModel;
import com.hp.marykay.mycustomer.model.CircleImageModel;
import com.hp.marykay.mycustomer.model.ColumnarModel;
import com.hp.marykay.mycustomer.model.ComplexListModel;
import com.hp.marykay.mycustomer.model.MoveUpModel;
import com.hp.marykay.mycustomer.model.TableModel;
import com.hp.marykay.mycustomer.service.GenericDownloadServiceImpl;
import com.hp.marykay.mycustomer.service.LUA_AudioPlayerService;
import com.hp.marykay.mycustomer.service.LUA_VersionUpdateService;
import com.hp.marykay.mycustomer.view.GestureModel;
import com.hp.marykay.mycustomer.view.GestureView;
import com.hp.marykay.mycustomer.widget.CalendarAllWidget;
import com.hp.marykay.mycustomer.widget.CalendarDateWidget;
import com.hp.marykay.mycustomer.widget.CircleImageWidget;
import com.hp.marykay.mycustomer.widget.ColumnarWidget;
import com.hp.marykay.mycustomer.widget.ComplexListWidget;
import com.hp.marykay.mycustomer.widget.MoveUpWidget;
import com.hp.marykay.mycustomer.widget.TableWidget;
import com.hp.marykay.mycustomer.widget.WebViewWidget;
import com.hp.marykay.omniture.OmnitureService_c;
import com.hp.marykay.pdfviewer.service.PdfViewerImpl;
import com.hp.marykay.plugin.PluginManageM;
import com.hp.marykay.plugin.PluginManageWidget;
import com.hp.marykay.scenecamera.SceneCameraModel;
import com.hp.marykay.scenecamera.SceneCameraWidget;
import com.hp.marykay.seminarcontest.view.ProgressBarModel;
import com.hp.marykay.seminarcontest.view.ProgressBarSmallModel;
import com.hp.marykay.seminarcontest.view.ProgressBarSmallWidget;
import com.hp.marykay.seminarcontest.view.ProgressBarWidget;
import com.hp.marykay.service.LUA_SalesForceService;
import com.hp.marykay.service.LUA_ShareService;
import com.hp.marykay.shareservice.ShareService;
import com.mvc.imagepicker.ImagePicker;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.ui.SalesforceActivityDelegate;
import com.salesforce.androidsdk.ui.SalesforceActivityInterface;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class MaryKayActivity extends PageContainerActivity  implements SalesforceActivityInterface {
	private static final String TAG = MaryKayActivity.class.getSimpleName();

	/**
	 * Registers a launcher for the POST_NOTIFICATIONS permission and asks for it only when it is
	 * not yet granted; the callback ignores the answer, so a denial changes nothing here. It is
	 * called from initFrameWork after spec.json has been loaded.
	 */
	void checkPushPermission() {
			ActivityResultLauncher<String> requestPermissionLauncher =
					registerForActivityResult(new ActivityResultContracts.RequestPermission(),
							isGranted -> isGranted.booleanValue());

		// Already granted: nothing to do.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
				PackageManager.PERMISSION_GRANTED) {
		} else {
			// Directly ask for the permission
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
		}
	}

	/**
	 * Order matters here: checkVersion runs before anything else, so a changed version name wipes
	 * external files before the framework starts. The dialog classes are set before super.onCreate
	 * so that any busy or progress dialog created later uses them. startService may hold this
	 * thread for up to five seconds while it waits for the push token. The launching intent's
	 * extras and deep link are handled last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"onCreated");
		checkVersion();
		DialogFactory.BUSY_DIALOG = MarykayBusyDialog.class;
		DialogFactory.PROGRESS_DIALOG = MarykayProgressDialog.class;

		bootInit();
		super.onCreate(savedInstanceState);
		delegate.onCreate();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		startService();
		Log.i(TAG,"Check for extras");
		proceedNotificationExtras(getIntent().getExtras());
		deepLink(getIntent());
	}

	void deepLink(Intent intent) {
		Uri data = intent.getData();
		Log.i(TAG,"deep link : " + data);
		if (data != null) {
			String link = data.toString();
			if (link.contains("mkintouch" + this.getString(R.string.country_code).toLowerCase() + "://")) {
				String push_launch =  "app:/" + link.split("://")[1] + "/";
				Log.i(TAG,"deep link push_launch: " + push_launch);
				globalSandbox.put("push_launch", push_launch);
				try {
					String currentAppId = ApplicationModelManager.getInstance().currentApp().getId();
					// During login or bootstrap only the stored push_launch is left for later; no
					// app switching is attempted.
					if (currentAppId == null || currentAppId.contains("Login") || currentAppId.contains("Bootstrap")){
						Log.i(TAG,"push_launch end");
						return;
					}
					// The dashboard id is "Dashboard" for RU and "Dashboard-" plus the code
					// elsewhere, e.g. "Dashboard-US".
					String dashboardId = "Dashboard";
					if (!this.getString(R.string.country_code).equals("RU")) {
						dashboardId = "Dashboard-" + this.getString(R.string.country_code);
					}
					Map<String, Object> dict = new HashMap<String, Object>();
					AppContext context = new AppContext(dict);
					context.put("appId", dashboardId);
					// Pops back to the dashboard app first and then switches it to its "metrohome"
					// page; each call gets its own fresh AppContext.
					CAPManager.getLastGlobalSandbox().appSwitchService.popApp(context);

					dict = new HashMap<String, Object>();
					context = new AppContext(dict);
					context.put("appId", dashboardId);
					context.put("pageId", "metrohome");
					CAPManager.getLastGlobalSandbox().appSwitchService.switchPage(context);

					Log.i(TAG,"push_launch good");
					Log.i(TAG,"push_launch end");
				} catch (Throwable e) {
					Log.e(TAG, "" + e);
				}
			}
		}
	}

	/**
	 * Maps notification extras to a push_launch target. The first matching key wins, in this
	 * order: app, orderid, alarmid, newsid, mybiz, mybizbirthday, mybizanniversary. Example:
	 * orderid "123" with country code "US" gives "app:/MyCustomers-US/123". When no key matches,
	 * push_launch keeps any earlier value. Null extras skip everything, including the callback and
	 * the dashboard switch.
	 */
	void proceedNotificationExtras(Bundle extras) {
		if (extras != null) {
			Log.i(TAG,"extras: " + extras.toString());
			// An "app" extra becomes the target path as is: app "News-US" gives "app:/News-US/".
			if (extras.containsKey("app")) {
				String app = extras.getString("app");
				String push_launch =  "app:/" + app + "/";
				globalSandbox.put("push_launch", push_launch);
			}
			else if (extras.containsKey("orderid")) {
				String orderid = extras.getString("orderid");
				String push_launch =  "app:/MyCustomers-" + this.getString(R.string.country_code) + "/" + orderid;
				globalSandbox.put("push_launch", push_launch);
			}
			else if (extras.containsKey("alarmid")) {
				String alarmid = extras.getString("alarmid");
				String push_launch =  "app:/Alarm-" + this.getString(R.string.country_code) + "/" + alarmid;
				globalSandbox.put("push_launch", push_launch);
			}
			else if (extras.containsKey("newsid")) {
				String newsId = extras.getString("newsid");
				String push_launch =  "app:/News-" + this.getString(R.string.country_code) + "/" + newsId;
				globalSandbox.put("push_launch", push_launch);
			}
			else if (extras.containsKey("mybiz")) {
				String mybiz = extras.getString("mybiz");
				String push_launch =  "app:/MyBusiness-" + this.getString(R.string.country_code) + "/" + mybiz;
				globalSandbox.put("push_launch", push_launch);
			}
			else if (extras.containsKey("MyBizBirthday".toLowerCase())) {
				String push_launch =  "app:/MyBusiness-" + this.getString(R.string.country_code) + "/" + "MyBizBirthday";
				globalSandbox.put("push_launch", push_launch);
			}
			else if (extras.containsKey("MyBizAnniversary".toLowerCase())) {
				String push_launch =  "app:/MyBusiness-" + this.getString(R.string.country_code) + "/" + "MyBizAnniversary";
				globalSandbox.put("push_launch", push_launch);
			}
			// Runs for any non-null extras, even when none of the keys above matched.
			ScheduleClient.callPushCallback();
			try {
				// Same dashboard return as in deepLink: skipped while the current app is null,
				// Login or Bootstrap.
				String currentAppId = ApplicationModelManager.getInstance().currentApp().getId();
				if (currentAppId == null || currentAppId.contains("Login") || currentAppId.contains("Bootstrap")){
					return;
				}
				String dashboardId = "Dashboard";
				if (!this.getString(R.string.country_code).equals("RU")) {
					dashboardId = "Dashboard-" + this.getString(R.string.country_code);
				}
				Map<String, Object> dict = new HashMap<String, Object>();
				AppContext context = new AppContext(dict);
				context.put("appId", dashboardId);
				CAPManager.getLastGlobalSandbox().appSwitchService.popApp(context);

				dict = new HashMap<String, Object>();
				context = new AppContext(dict);
				context.put("appId", dashboardId);
				context.put("pageId", "metrohome");
				CAPManager.getLastGlobalSandbox().appSwitchService.switchPage(context);
			} catch (Throwable e) {
				Log.e(TAG, "" + e);
			}
		}
	}

	/**
	 * Intents delivered to the running instance go through the same extras and deep-link handling
	 * as the launch intent in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG,"onNewIntent");
		proceedNotificationExtras(intent.getExtras());
		deepLink(intent);
	}

	/**
	 * Runs the base framework setup only after the storage permission is granted. On success, the
	 * base setup is followed by loading spec.json and then the push-permission request. On
	 * failure, the system settings page for this app is opened instead and the framework is not
	 * initialised here.
	 */
	@Override
	public void initFrameWork() {
		PermissionHelper permhelper = new PermissionHelper();
		permhelper.checkPermission(this, new  PermissionHelper.PermissionHelperListener() {
			@Override
			public void getPermissionSuccess(int code) {
				MaryKayActivity.super.initFrameWork();
				try {
					InputStream is = getAssets().open("spec.json");
					//还要看看编码的乱 七八糟
					ByteArrayOutputStream sb = new ByteArrayOutputStream();
					// spec.json is read in 1024-byte chunks, and the whole file is turned into text
					// with the platform default charset.
					byte[] cache = new byte[1024];
					while(true) {
						int i = is.read(cache);
						if(i == -1) {
							break;
						}
						sb.write(cache, 0, i);
					}
					// A missing asset or malformed JSON throws here, so "$spec" is not set and
					// checkPushPermission is skipped; the exception is only printed.
					JSONObject jsonObj = new JSONObject(sb.toString());
					is.close();
					// "$spec" holds the parsed file as nested Java maps so sandbox code can read
					// it.
					globalSandbox.put("$spec", JSONUtil.toHashMap(jsonObj));
					checkPushPermission();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void getPermissionFail(int code) {
				Log.i(TAG,"permission fail");
				// Opens the app-details screen for this package so the user can grant the
				// permission by hand.
				Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", MaryKayActivity.this.getPackageName(), null));
				startActivity(settingsIntent);
			}
		}, PermissionHelper.STORAGE.intValue());
	}

	public void sendMessage(Intent intent){ 
		if (intent != null){
			Uri data = intent.getData();
			if (data != null){ 
				String path = data.getPath(); 
				if (StringUtils.isNotBlank(path) && path.equals(
						"/notify_detail")) {
					final String action = data.getQueryParameter("action");
					if (StringUtils.isNotBlank(action)) {
						ThreadPool.getThreadPool().addTask(new Runnable() {
							@Override
							public void run() {
								globalSandbox.put("notification_data",action);
								PushNotificationEvent pe = new PushNotificationEvent(action);
								globalSandbox.dispatchEvent(pe);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Returns the first email address stored for the contact: "data1" is the address column of the
	 * email data kind. Returns "" when the contact has no email row.
	 */
	private String getEmail(long contactId) { 
		String [] projection = new String []{ "data1", "data2"
		};
		Cursor cursor = managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "contact_id=?",
				new String []{String.valueOf(contactId)}, null );
		if (cursor.moveToFirst()) {
			int emailColumn = cursor.getColumnIndex("data1");
			if (!cursor.isAfterLast()) {
				return cursor.getString(emailColumn);
			}
		}
		return "";
	} 

	/**
	 * Runs only when Google Play services report SUCCESS. The token request is asynchronous, and
	 * its listener runs on the thread pool, not on the main thread. That matters because the main
	 * thread blocks on the latch below; a listener on the main thread could not run until the wait
	 * timed out.
	 */
	public void startService() {

		boolean isPlayServiceSupported = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
		if (isPlayServiceSupported) {
			CountDownLatch latch = new CountDownLatch(1);
			FirebaseMessaging.getInstance().getToken()
					.addOnSuccessListener(ThreadPool.getThreadPool()::addTask, new OnSuccessListener<String>() {
						@Override
						public void onSuccess(final String newToken) {
							Log.i(TAG,"Firebase token " + newToken);
							try {
								// "push_token" is written before the latch is released, so once
								// the wait below ends early the token is already in the sandbox.
								globalSandbox.put("push_token", newToken);
								// If the put throws, the latch is never counted down and the
								// caller waits the full five seconds.
								latch.countDown();
							} catch (final Throwable t) {

							}

							try {
								// Passes the same token to the Marketing Cloud push module once
								// the SDK and its push module report ready; any error is ignored.
								SFMCSdk.requestSdk(new SFMCSdkReadyListener() {
									@Override
									public void ready(@NonNull SFMCSdk sfmcSdk) {
										sfmcSdk.mp(new PushModuleReadyListener() {
											@Override
											public void ready(@NonNull PushModuleInterface pushModuleInterface) {
												pushModuleInterface.getPushMessageManager().setPushToken(newToken);
											}
										});
									}
								});
							} catch (final Throwable t) {
							}

						}
					});
			try {
				// The boolean result is ignored: startup continues after the token arrives or
				// after five seconds, whichever comes first. An interrupt ends the wait silently.
				latch.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {}
		}
	}
	/**
	 * The delegate is created at construction, so it already exists when onCreate and the other
	 * lifecycle forwards use it.
	 */
	public MaryKayActivity(){
		delegate = new SalesforceActivityDelegate(this);
	}

	/**
	 * Request code for the crop screen launched from the image-picker result; it is matched by the
	 * RESULT_CROP case below.
	 */
	final int RESULT_CROP = 239;

	/**
	 * Handles three request codes. The contact pick returns a structured person record. The image
	 * pick is forwarded to a crop step. The crop result returns a resized image to the
	 * image-picker service.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String TAG = "MKActivity";
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case ContactPickerImpl.SELECT_PHONE_NUMBER:
				// A non-OK contact result is only logged; neither success nor cancel is reported
				// for it.
				if (resultCode == RESULT_OK) { 
					Cursor cursor = null;
					try {
						Uri contactUri = data.getData();
						Log.i(TAG,contactUri.getPath());
						// The first query reads the picked phone row for its number and contact
						// id; the second reads that contact's data rows, filtered to the
						// structured-name type, for the given, family and middle names.
						cursor = getContentResolver().query(contactUri, null, null, null, null);
						cursor.moveToFirst();
						 
						String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						// The id is parsed as an int and widened to long for building the contact
						// URI.
						long contactId = Integer.parseInt(
								cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
						Log.i(TAG,contactId + "");
						Uri personUri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,contactId);
						Uri nameUri = Uri.withAppendedPath(personUri,ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
						cursor.close();
						cursor = getContentResolver().query(nameUri,
								null,
								ContactsContract.CommonDataKinds.StructuredName.MIMETYPE
										+ "=?", 
								new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
								null ); 
						cursor.moveToFirst();

						String firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						String lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
						String midName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
						cursor.getColumnIndex("display_name");
						cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
						LuaTable selectedPerson = new LuaTable();
						selectedPerson.map.put("phonenumber", phoneNumber);
						selectedPerson.map.put("firstName", firstName);
						selectedPerson.map.put("lastName", lastName);
						selectedPerson.map.put("middleName", midName);
						selectedPerson.map.put("email",getEmail(contactId));
						// Hands the map with phonenumber, firstName, lastName, middleName and
						// email keys to the contact-picker service; any exception on the way
						// reports cancel instead.
						ContactPickerImpl.success(selectedPerson.map);
					} catch (Exception e) {
						e.printStackTrace();
						ContactPickerImpl.cancel();
					} finally {
						if (cursor != null) cursor.close();
					}
				}else{
					Log.e(TAG,"Not able to pick contact");
				}
				break;
			// A non-null bitmap is written as a quality-100 JPEG to "ava.jpg" in the cache
			// directory and opened in CropImage with a 1:1 aspect ratio; the result returns under
			// RESULT_CROP. If writing or launching fails, the bitmap is resized and returned
			// directly without cropping.
			case ImagePickerImpl.REQUEST_ID:
				Log.i(TAG,"image has been chousen");
				Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
				if(bitmap != null) {
					Log.i(TAG,"got image");
					try {
						File userImage = new File(this.getCacheDir(), "ava.jpg");
						// createNewFile returns false when the file already exists, but
						// FileOutputStream overwrites it in either case.
						userImage.createNewFile();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] bitmapdata = bos.toByteArray();
						FileOutputStream fos = new FileOutputStream(userImage);
						fos.write(bitmapdata);
						fos.flush();
						fos.close();
						Intent intent = new Intent(this, CropImage.class);
						intent.putExtra("image-path", userImage.getAbsolutePath());
						intent.putExtra("scale", true);
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						startActivityForResult(intent, RESULT_CROP);
					} catch (Exception e) {
						Log.e(TAG,""+ e);

						Bitmap resized = ImagePickerImpl.getResizedBitmap(bitmap);
						LuaImage image = LuaImage.create(resized);
						try {
							ImagePickerImpl.success(image);
						} catch (Exception ex) {
						}
					}

				} else {
					Log.e(TAG,"no image");
					try {
						ImagePickerImpl.cancel();
					} catch (Exception e1) {
					}
				}
				// The source bitmap is recycled in every path once its data has been written to
				// disk or resized.
				if(bitmap!= null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				break;
			// A cancelled crop reports cancel. Otherwise the cropped file path comes back in the
			// "image-path" extra and is decoded, resized and passed to success. After success
			// returns, the LuaImage and the decoded bitmap are recycled.
			case RESULT_CROP:
				Log.i("MKActivity","RESULT_CROP");
				if (resultCode == RESULT_CANCELED) {
					try {
						ImagePickerImpl.cancel();
					} catch (Exception e) {}
				} else {
					String pathfile = data.getStringExtra("image-path");
					Bitmap bmp = BitmapFactory.decodeFile(pathfile);
					Bitmap resized = ImagePickerImpl.getResizedBitmap(bmp);
					LuaImage image = LuaImage.create(resized);
					try {
						ImagePickerImpl.success(image);
					} catch (Exception e) {}
					image.recycle();
					if(bmp!= null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
		}
	}

	/**
	 * Re-adds the home-screen shortcut once per version name. With stored "2.1" and installed
	 * "2.2", the shortcut is sent and "2.2" is stored, so the next launch skips it. A missing
	 * stored value counts as a change. commit writes synchronously.
	 */
	public void bootInit(){
		String version = null;
		try { 
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(); 
		} 
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		String strVersion = sharedPreferences.getString("shortcutVersion", null);
		if(strVersion == null){
			addShortcut();
		}else{
			if(!strVersion.equals(version)){
				addShortcut();
			}
		}
		edit.putString("shortcutVersion", version);
		edit.commit();
	}
	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast with the app name, icon and a launcher
	 * intent for this activity class. "duplicate" false asks the launcher not to add a second
	 * copy; whether a shortcut appears depends on the receiving launcher.
	 */
	private void addShortcut(){ 
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"
		);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name)); 
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.icon)); 
		shortcutintent.putExtra("duplicate", false ); 
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		intent.setClass(this, MaryKayActivity.this.getClass()); 
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 
		sendBroadcast(shortcutintent); 
	}

	/**
	 * Publishes the installed version name as "app.version" in the sandbox's "$deviceInfo" map, or
	 * "UNKNOWN" when the package cannot be looked up.
	 */
	@Override
	public void initialEnvironment(GlobalSandbox sandbox) throws InitializeException {
		EOSMap deviceInfo = sandbox.getMap("$deviceInfo");
		try {
			PackageInfo pak = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			deviceInfo.put_value("app.version", pak.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG,"Unable to find the package name for this activity.", e);
			deviceInfo.put_value("app.version","UNKNOWN");
		}

	}

	/**
	 * Maps the tag names used by pages to model and widget class pairs. "circleimage" appears
	 * twice, once in the native activity registry (PhotoActivity) and once as a widget; these are
	 * separate registries.
	 */
	@Override
	public void registerWidgets() throws InitializeException {
		WidgetFactory.register("contestprogress", ProgressBarModel.class, ProgressBarWidget.class);
		WidgetFactory.register("contestprogresssmall", ProgressBarSmallModel.class, ProgressBarSmallWidget.class);
		WidgetFactory.register("scoreview", ScoreViewModel.class, ScoreViewWidget.class);
		WidgetFactory.register("advertisement", AdvertisementModel.class, AdvertisementWidget.class);
		WidgetFactory.register("videolist", VideoListModel.class, VideoListWidget.class);
		WidgetFactory.register("channel.management", ManagementModel.class, ManagementWidget.class);
		this.globalSandbox.nativeActivityService.regist("mediaplayer", VideoPlayerActivity.class);
		this.globalSandbox.nativeActivityService.regist("circleimage", PhotoActivity.class);
		WidgetFactory.register("bundlemanager", PluginManageM.class, PluginManageWidget.class);
		WidgetFactory.register("contact", ContactModel.class, ContactWidget.class);
		WidgetFactory.register("complexlist", ComplexListModel.class, ComplexListWidget.class);
		WidgetFactory.register("moveup", MoveUpModel.class, MoveUpWidget.class);
		WidgetFactory.register("collection", WaterFallModel.class, WaterFallWidget.class);
		WidgetFactory.register("circleimage", CircleImageModel.class, CircleImageWidget.class);
		WidgetFactory.register("chartview", ColumnarModel.class, ColumnarWidget.class);
		WidgetFactory.register("linedatepicker", CalendarModel.class, CalendarDateWidget.class);
		WidgetFactory.register("linetimepicker", CalendarAllModel.class, CalendarAllWidget.class);
		WidgetFactory.register("gestureView", GestureModel.class, GestureView.class);
		WidgetFactory.register("gridtable", TableModel.class, TableWidget.class);
		WidgetFactory.register("scenecamera", SceneCameraModel.class, SceneCameraWidget.class);
		WidgetFactory.register("webview", WebViewModel.class, WebViewWidget.class);
		WidgetFactory.register("customwebview", CustomWebViewModel.class, CustomWebViewWidget.class);
	}

	/**
	 * Binds service names to implementation classes. Some receive the application context, some
	 * this activity, and some no context. CalendarService gets its context set statically before
	 * it is registered. The image-crop service is taken from a static instance rather than from
	 * the registry.
	 */
	@Override
	public void registerGlobalServices(GlobalSandbox sandbox) throws InitializeException {
		ESRegistry registry = sandbox.getESRegistry();
		registry.registerService("omniture", OmnitureService_c.class, getApplication());
		registry.registerService("beautycontest", BeautyContestServiceImpl.class, getApplication());
		registry.registerService("genericdownload", GenericDownloadServiceImpl.class); 
		registry.registerService("genericdownload", GenericDownloadServiceImpl.class);
		registry.registerService("audioplayer", LUA_AudioPlayerService.class);
		registry.registerService("apkload", LUA_VersionUpdateService.class, this);
		registry.registerService("share", LUA_ShareService.class); 
		registry.registerService("salesforce", LUA_SalesForceService.class, this);
		registry.registerService("notificationservice", ScheduleClient.class, this);
		registry.registerService("takephotoservice", ImagePickerImpl.class,this);
		CalendarService.setContext(this);
		registry.registerService("calendarapi", CalendarService.class, this);
		registry.registerService("contactpickerservice", ContactPickerImpl.class, this);
		registry.registerService("busyservice", BusyServiceImpl.class, this);
		registry.registerService("shareservice", ShareService.class, this);
		registry.registerService("simpledownloadservice", DownloaderImpl.class, this);
		registry.registerService("pdfviewer", PdfViewerImpl.class, this);
		registry.registerService("gtm",GtmService.class, this);
		registry.registerService("touchid", FingerprintService.class, this.getApplication());
		sandbox.imageCropService = ImageCropServiceImpl.imageCropService;
	}

	/**
	 * Shows the busy dialog, then prepares the release-note file before the base pages load.
	 * runOnUiThread runs the task at once when already on the UI thread, so in that case the
	 * version check and copy finish before super.initLuaPages. The launch intent is checked last
	 * for a notify_detail action.
	 */
	@Override
	public void initLuaPages() {
		globalSandbox.dialogService.startBusy(null, null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				// check version and save to global
				boolean copy = true;
				String nowVersion;
				try {
					PackageInfo pak = getPackageManager().getPackageInfo(getPackageName(),
							PackageManager.GET_ACTIVITIES);
					nowVersion = pak.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.w(TAG, "Unable to find the package name for this activity.", e);
					nowVersion = null;
				}
				// The last seen version is kept in the system database under "$global", separate
				// from the shared-preference keys used by bootInit and checkVersion.
				String lastVersion = RuntimeContext.getSystemDatabase().loadString("appVersion",
						"$global");
				File file = new File(GlobalSandbox.sandbox().getTempRoot(), "releasenote.json");

				// Version change: "release_note" points at the file and the new version is saved.
				// With stored "2.1" and installed "2.2", the asset is recopied; on the next start
				// with "2.2", the copy happens only if the file is missing.
				if (!nowVersion.equals(lastVersion)) {
					GlobalSandbox.sandbox().put_value( "release_note", file.getAbsolutePath());
					RuntimeContext.getSystemDatabase().save("appVersion", nowVersion,
							"$global");
				} else {
					// same version: copy only when the file is missing
					copy = !file.exists();
				}
				// "release_page" is set on every start, whether or not the version changed.
				GlobalSandbox.sandbox().put_value( "release_page", file.getAbsolutePath());
				// copy
				if (copy) {
					try {
						is = getAssets().open("releasenote.json", AssetManager.ACCESS_BUFFER);
						FileUtils.copyInputStreamToFile(is, file);
					} catch (IOException e) {
					} finally {
						IOUtils.closeQuietly(is);
					}
				}
				// After 2000 ms, imageView is detached from root and the bitmap is recycled unless
				// it is null or already recycled.
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						//动画结束，删除试图
						root.removeView(imageView);
						if(bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}, 2000);

			}
		});
		super.initLuaPages();
		sendMessage(getIntent());
	}
	/**
	 * Lifecycle calls are forwarded to the Salesforce delegate after the container's own handling.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		delegate.onDestroy();
	}
	@Override
	protected void onPause() {
		Log.i(TAG,"onPause");
		super.onPause();
		delegate.onPause();
		// FLAG_SECURE is cleared in onCreate, onPause and onResume, so the window content is
		// allowed in screenshots and in the recents preview.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

	}
	/**
	 * Resumes the Salesforce login when its service exists and runs the share service's foreground
	 * callback on every resume; errors from that callback are swallowed. delegate.onResume is
	 * called only from onUserSwitched.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG,"onResume");
		super.onResume();
		if (LUA_SalesForceService.service != null) {
			LUA_SalesForceService.service.loginOnResume();
		}
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

		try {
			if(ShareService.FGcallback != null){
				ShareService.FGcallback.executeWithoutReturnValue();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void setBackground(final RelativeLayout relativeLayout) {
		// intentionally empty: no background is set
	 }
	 /**
	  * Deletes everything under the app-specific external files directory, including the directory
	  * itself; checkVersion calls this when the version name changes.
	  */
	 public void cleanModules() {

		File fpath = this.getExternalFilesDir(null);
		deleteRecursive(fpath);
		Log.i(TAG,"modules removed");
	}

	/**
	 * Depth-first deletion: children go before their parent because File.delete does not remove a
	 * non-empty directory.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Same once-per-version pattern as bootInit, under the separate key "lastVersion", so module
	 * cleanup and the shortcut refresh each trigger on their own. Example: stored "2.1" and
	 * installed "2.2" clear the modules once, and then "2.2" is saved.
	 */
	public void checkVersion(){
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"" + e);
			e.printStackTrace();
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		String strVersion = sharedPreferences.getString("lastVersion", null);
		if(strVersion == null){
			cleanModules();
		}else{
			if(!strVersion.equals(version)){
				cleanModules();
			}
		}
		edit.putString("lastVersion", version);
		edit.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * View and bitmap that the delayed task in initLuaPages detaches from root and recycles; a
	 * null bitmap is skipped there.
	 */
	ImageView imageView;
	Bitmap bitmap;

	/**
	 * Single Salesforce delegate receiving this activity's lifecycle, key and user-interaction
	 * events.
	 */
	private final SalesforceActivityDelegate delegate;
	public SalesforceActivityDelegate getDelegate() {
		return this.delegate;
	}
	/**
	 * Only logs; the REST client passed in is not kept.
	 */
	@Override
	public void onResume(RestClient client) {
		Log.i(TAG,"onResume(rest client)");

	}
	/**
	 * The delegate handles the key first; when it consumes the event, super.onKeyUp is not called.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (delegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event));
	}

	/**
	 * A user switch resumes the delegate with true.
	 */
	@Override
	public void onUserSwitched() {
		delegate.onResume(true);
	}
	@Override
	public void onUserInteraction() {
		delegate.onUserInteraction();
	}
	/**
	 * Logout completion needs no action here.
	 */
	@Override
	public void onLogoutComplete() {
	}
}
