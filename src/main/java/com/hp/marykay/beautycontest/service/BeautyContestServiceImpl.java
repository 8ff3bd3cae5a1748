/*
 * Exposes picture handling and device helpers to scripts, and reports results through LuaFunction
 * callbacks stored on the instance. selectPicture does one of two things. It can launch
 * SelectPictureActivity, passing its arguments and the select callback through that activity's
 * static fields. It can instead ask the user to confirm deleting a saved picture, then call the
 * delete callback with the file name. The other methods delete files, open a URL in a browser,
 * copy text to the clipboard and judge from /proc/meminfo whether total memory is low. Each
 * callback is read at the moment selectPicture runs its branch, so it is set before that call.
 */
package com.hp.marykay.beautycontest.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;
import com.hp.marykay.beautycontest.SelectPictureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BeautyContestServiceImpl extends AbstractLuaTableCompatible implements IService
{
    private static final String TAG = BeautyContestServiceImpl.class.getSimpleName();

    private Context context;

    private static final String ACTIONTYPE_SELECT = "select";
    private static final String ACTIONTYPE_DELETE = "delete";

    public BeautyContestServiceImpl(Context context){
        this.context = context;
    }

    /**
     * Each of the three names is resolved under path and deleted only if it exists. A missing file
     * is skipped silently, and the delete result is not checked.
     */
    public void deletepictures(String path, String src1, String src2, String src3){
        File before_file = new File(path + File.separatorChar + src1);
        if (before_file.exists()) {
            before_file.delete();
        }
        File after_file = new File(path + File.separatorChar + src2);
        if (after_file.exists()) {
            after_file.delete();
        }
        File rst_file = new File(path + File.separatorChar + src3);
        if (rst_file.exists()) {
            rst_file.delete();
        }
    }

    public void selectPicture(String savePath, String saveFileName, boolean isCut, String actionType){
        // Kept so the confirm dialog's positive button can report the same name to the delete
        // callback after the user answers.
        mSaveFileName = saveFileName;
        Log.d(TAG, savePath + ", " + saveFileName + "," + isCut + "," + actionType);

        final Activity rootActivity = RuntimeContext.getRootActivity();
        // An actionType other than "select" or "delete" does nothing beyond the log line.
        if(ACTIONTYPE_SELECT.equals(actionType)){
            Intent it = new Intent(context, SelectPictureActivity.class);
            // The activity reads its inputs from these static fields, so they are set before
            // startActivity. The callback reference is copied now, and a later
            // setCallback_selectPicture call does not change what this launch uses.
            SelectPictureActivity.mSavePath = savePath;
            SelectPictureActivity.mSaveFileName = saveFileName;
            SelectPictureActivity.mIsCut = isCut;
            SelectPictureActivity.mCallback_selectPicture = callback_selectPicture;
            rootActivity.startActivity(it);

        }else if(ACTIONTYPE_DELETE.equals(actionType)){
            String fileName = savePath + File.separatorChar + saveFileName;
            final File saveFile = new File(fileName);
            if(saveFile.exists()){
                // Building and showing the dialog is posted to the root activity's UI thread,
                // where Android requires dialogs to be shown.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteConfirmFileDialog(rootActivity, saveFile).show();
                    }
                });

            }else{
                // With no file on disk there is nothing to confirm, so the callback fires at once
                // with the requested name.
                callback_deletePicture.executeWithReturnValue(saveFileName);
            }
        }
    }


    // For open external brower
    public void openUrl(String url)
    {
        Log.d(TAG,"url:"+url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Starting an activity from a context that is not an Activity requires a new task, so this
        // flag lets the call work with any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public void copyClipboard(String str){
        ClipboardManager cmb = (ClipboardManager)(context.getSystemService(Context.CLIPBOARD_SERVICE));
        // ClipData exists only from Honeycomb on; older releases fall back to the plain-text
        // setText call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ClipData clipData = ClipData.newPlainText("data", str);
            cmb.setPrimaryClip(clipData);
        }else{
            cmb.setText(str);
        }
    }

    /**
     * The positive button deletes the file and calls the delete callback only when File.delete
     * returns true. The neutral button just cancels. setCancelable(false) keeps back presses and
     * outside touches from dismissing the dialog without a choice.
     */
    private Dialog deleteConfirmFileDialog(Context context, final File pictureFile) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.bcs_alert_dialog_title))
                .setPositiveButton(context.getString(R.string.bcs_alert_dialog_lable_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(pictureFile.delete()){
                                    callback_deletePicture.executeWithReturnValue(mSaveFileName);
                                }
                            }
                        })
                .setNeutralButton(context.getString(R.string.bcs_alert_dialog_lable_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).create();
    }


    public boolean isLowMemory(){
        Log.d("getTotalMemory()", String.valueOf(getTotalMemory()));

        // Total memory is in kilobytes, so the limit is 1024 * 512 = 524288 KB, which is 512 MB. A
        // failed read yields 0, which counts as low. getTotalMemory runs twice here, once for the
        // log line.
        return (getTotalMemory() <= 1024 * 512);
    }

    private long getTotalMemory() {
        String meminfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long totalMemory = 0;

        try {
            FileReader fileReader = new FileReader(meminfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // The first meminfo line has the form "MemTotal: 3891200 kB". It splits into
            // ["MemTotal:", "3891200", "kB"], so index 1 holds the number.
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }

            // 获得系统总内存，单位是KB
            totalMemory = Integer.valueOf(fields[1]).intValue();

            reader.close();

        } catch (IOException e) {
        }
        // Stays 0 when an IOException occurs before the value is parsed.
        return totalMemory;
    }

    @Override
    public boolean singleton()
    {
        return true;
    }

    /**
     * Handed to SelectPictureActivity on each "select" request.
     */
    private LuaFunction callback_selectPicture;
    public LuaFunction getCallback_selectPicture() {
        return callback_selectPicture;
    }
    public void setCallback_selectPicture(LuaFunction callback_selectPicture) {
        this.callback_selectPicture = callback_selectPicture;
    }

    /**
     * Called with the saved file name after a confirmed, successful delete, or at once when the
     * file is already missing.
     */
    private LuaFunction callback_deletePicture;
    public LuaFunction getCallback_deletePicture() {
        return callback_deletePicture;
    }

    public void setCallback_deletePicture(LuaFunction callback_deletePicture) {
        this.callback_deletePicture = callback_deletePicture;
    }
    private String mSaveFileName;
}
