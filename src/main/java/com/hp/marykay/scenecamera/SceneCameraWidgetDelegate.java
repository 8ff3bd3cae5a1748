package com.hp.marykay.scenecamera;

import com.hp.eos.android.delegate.Delegate;
import com.hp.eos.luajava.LuaFunction;

/**
 * What a Lua page calls on the scene camera widget.
 */
public interface SceneCameraWidgetDelegate extends Delegate {

	void init();

	/**
	 * onShare is called with the path of the last saved picture when its OK button is tapped.
	 */
	void setOnShare(LuaFunction onShare);

	/**
	 * Closes one layer (photo list, album list, success panel, preview); false when nothing closed.
	 */
	boolean goBack();

	/**
	 * Closes every layer down to the live camera.
	 */
	void continueShoot();

	/**
	 * A list of maps with name, path and thumbnail, the paths in the scenecamera app.
	 */
	void setSceneList(Object list);

	void setDec29IssueFix1(boolean dec29IssueFix1);
}
