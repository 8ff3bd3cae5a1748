package com.hp.marykay.mycustomer.widget;

import com.hp.eos.android.model.WebViewModel;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.marykay.customwebview.CustomWebViewModel;
import com.hp.marykay.customwebview.CustomWebViewWidget;

/**
 * The "webview" widget: the custom web view made from the host's web view model.
 */
public class WebViewWidget extends CustomWebViewWidget {

	public WebViewWidget(WebViewModel model, PageSandbox pageSandbox) {
		super(model instanceof CustomWebViewModel ? (CustomWebViewModel) model : new CustomWebViewModel(model), pageSandbox);
	}
}
