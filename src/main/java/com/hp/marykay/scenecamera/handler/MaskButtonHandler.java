/*
 * Handles messages that carry a MaskButton in msg.obj. It makes that button the only one switched
 * on, then applies its choice to the shared PicProcessor. An effect button sets the filter type
 * from its flag, renders and records the filter name; any other button sets the mask file path and
 * name.
 */
package com.hp.marykay.scenecamera.handler;

import android.os.Handler;
import android.os.Message;

import com.hp.marykay.scenecamera.util.Filters;
import com.hp.marykay.scenecamera.util.MaskButton;
import com.hp.marykay.scenecamera.util.PicProcessor;

public class MaskButtonHandler extends Handler {
	private MaskButton choosedBtn;

	@Override
	public void handleMessage(Message msg) {
		MaskButton btn = (MaskButton) msg.obj;
		setOnBtn(btn);

		if (choosedBtn.getType() == MaskButton.Type.EFFECT) {
			PicProcessor.get()
					.setFilterType((Filters.Type) choosedBtn.getFlag()).render();
			PicProcessor.get().setFilterName(choosedBtn.getName());
		} else {
			PicProcessor.get().setMaskFilePath((String) choosedBtn.getFlag());
			PicProcessor.get().setMaskName(choosedBtn.getName());
		}
	}

	public void setOnBtn(MaskButton btn) {
		// On the first message there is no previous button to switch off.
		if (choosedBtn != null) {
			choosedBtn.off();
		}

		this.choosedBtn = btn;
		this.choosedBtn.on();
	}
}
