package com.hp.marykay.customwebview;

import com.hp.eos.android.delegate.Delegate;
import com.hp.eos.android.delegate.UIThread;
import com.hp.eos.luajava.LuaFunction;

import java.util.Map;

public interface CustomWebViewWidgetDelegate extends Delegate {

	String getURL();

	String canGoBack();

	String canGoForward();

	@UIThread
	void goBack();
	
	@UIThread
	void goForward();

	/**
	 * load text as HTML format to the widget.
	 * 
	 * @param data	plain text or HTML format content to load.
	 */
	@UIThread
	void loadHTML(Object data, String baseAppFolder);

	/**
	 * load the webpage from URI to the widget.
	 * 
	 * @param URI	the URI to the webpage.
	 */
	@UIThread
	void loadURL(String URI);

	@UIThread
	void reloadPage();

	/**
	 * One handler per scheme; onMessageReceived runs for messages that use that scheme.
	 */
	void setSchemeHandler(String scheme, LuaFunction onMessageReceived);

	void setDecidePolicyHandler(LuaFunction decidePolicyHandler);

	void setFinishHandler(LuaFunction finishHandler);

	void setFinishWithErrorHandler(LuaFunction finishWithErrorHandler);

	@UIThread
	void execute(final String js);

	@UIThread
	void showMessage(final Map<String, Object> params);
}
