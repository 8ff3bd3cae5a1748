// Stand-in for the host framework's ImageCropService (com.hp.eos): crops an image for a page and
// reports the cropped file's path.
package com.hp.eos.android.service;

import com.hp.eos.android.sandbox.PageSandbox;

import java.util.Map;

public interface ImageCropService {
    void crop(String src, PageSandbox pageSandbox, Map<String, Object> options, OnCrop callback);

    interface OnCrop {
        void onSuccess(String path);
    }
}
