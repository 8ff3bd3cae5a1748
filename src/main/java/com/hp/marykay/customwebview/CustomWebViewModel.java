/*
 * Extends the host's WebViewModel with flags and a source that the custom web view reads.
 * mergeFromModelData lets the base class take its keys first, then overwrites only the fields
 * whose keys are present. Values from an earlier merge therefore survive a partial update. The
 * copy constructor seeds the common appearance fields from another model before any merge.
 */
package com.hp.marykay.customwebview;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.WebViewModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * The host's web view model with the custom web view's keys.
 */
public class CustomWebViewModel extends WebViewModel {
    private static final long serialVersionUID = 1L;

    private boolean busyhidden;
    private boolean enablePlugin;
    private boolean zoomable;
    private boolean disableFormData;
    private boolean ignoreSystemFontSize;
    private String src;
    private String srcPackage;

    public CustomWebViewModel() {
    }

    /**
     * Takes the common keys of another model, as the "webview" widget gets the host's model.
     */
    public CustomWebViewModel(UIModel model) {
        // Copies only opacity, background colour and alpha, alpha and the same data object.
        // WebViewModel's own fields and the custom flags keep their defaults (false, null) until a
        // merge.
        opaque = model.opaque;
        backgroundColor = model.backgroundColor;
        backgroundAlpha = model.backgroundAlpha;
        alpha = model.alpha;
        data = model.data;
    }

    @Override
    public void mergeFromModelData(ModelData modelData) {
        super.mergeFromModelData(modelData);
        if (modelData.has("busyhidden")) {
            busyhidden = modelData.getBoolean("busyhidden");
        }
        if (modelData.has("enablePlugin")) {
            enablePlugin = modelData.getBoolean("enablePlugin");
        }
        if (modelData.has("zoomable")) {
            zoomable = modelData.getBoolean("zoomable");
        }
        if (modelData.has("disableFormData")) {
            disableFormData = modelData.getBoolean("disableFormData");
        }
        if (modelData.has("ignoreSystemFontSize")) {
            ignoreSystemFontSize = modelData.getBoolean("ignoreSystemFontSize");
        }
        if (modelData.has("src")) {
            // The value is cast to String, so src and srcPackage must hold strings in the model
            // table; any other type throws ClassCastException here.
            src = (String) modelData.getObject("src");
        }
        if (modelData.has("srcPackage")) {
            srcPackage = (String) modelData.getObject("srcPackage");
        }
    }

    public boolean isBusyhidden() {
        return busyhidden;
    }

    public void setBusyhidden(boolean busyhidden) {
        this.busyhidden = busyhidden;
    }

    public boolean isEnablePlugin() {
        return enablePlugin;
    }

    public void setEnablePlugin(boolean enablePlugin) {
        this.enablePlugin = enablePlugin;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public boolean isDisableFormData() {
        return disableFormData;
    }

    public void setDisableFormData(boolean disableFormData) {
        this.disableFormData = disableFormData;
    }

    /**
     * ignoreSystemFontSize has a getter but no setter, so only a merge can change it.
     */
    public boolean isIgnoreSystemFontSize() {
        return ignoreSystemFontSize;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrcPackage() {
        return srcPackage;
    }

    public void setSrcPackage(String srcPackage) {
        this.srcPackage = srcPackage;
    }
}
