/*
 * Runtime-facing service that opens a local PDF in the PdfViewer activity. open returns 1 after
 * starting the activity from the runtime's current activity. It returns 0, without starting
 * anything, when no file exists at the path. The path travels in the "path" extra that PdfViewer
 * reads.
 */
package com.hp.marykay.pdfviewer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;

import java.io.File;

public class PdfViewerImpl extends AbstractLuaTableCompatible implements IService {

    private static final String TAG = PdfViewerImpl.class.getSimpleName();

    private Context context;

    public PdfViewerImpl(Context context) {
        this.context = context;
    }

    /**
     * This constructor leaves context null, which is harmless because open takes its activity from
     * RuntimeContext instead.
     */
    public PdfViewerImpl() {
    }


    public int open(String  path) {

        Intent intent = new Intent(RuntimeContext.getCurrentActivity(),PdfViewer.class);
        Bundle bundle = new Bundle();
        if(!(new File(path)).exists()) {
            return 0;
        }
        bundle.putString("path",path);
        intent.putExtras(bundle);
        RuntimeContext.getCurrentActivity().startActivity(intent);
        Log.i(TAG,"open "+path);
        return 1;
    }

    @Override
    public boolean singleton() {
        return true;
    }

}
