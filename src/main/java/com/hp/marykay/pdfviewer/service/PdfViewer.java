/*
 * Full-screen activity that displays the PDF file named by the "path" string extra and pages
 * through it horizontally. A ThubnailHandle built on the same path adds the page-thumbnail strip
 * and the page counter.
 */
package com.hp.marykay.pdfviewer.service;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.github.barteksc.pdfviewer.PDFView;
import com.hp.marykay.R;

import java.io.File;

public class PdfViewer extends Activity {

    static String TAG = PdfViewer.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG,"PdfViewer started");
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pdfview);
        final PDFView pdfView = (PDFView)findViewById(R.id.pdfView);
        // Extras must contain "path", and PdfViewerImpl.open always puts it there.
        Bundle extras = this.getIntent().getExtras();
        pdfView.fromUri(Uri.fromFile(new File(extras.getString("path")))).swipeHorizontal(true)
                .scrollHandle(new ThubnailHandle(this,extras.getString("path"))).load();

    }

    }
