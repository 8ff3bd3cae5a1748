package com.hp.marykay.scenecamera;

import com.hp.eos.android.model.UIModel;

/**
 * The scene camera widget's model. The widget reads no keys of its own; scenes come through
 * setSceneList.
 */
public class SceneCameraModel extends UIModel {
	private static final long serialVersionUID = 1L;
}
