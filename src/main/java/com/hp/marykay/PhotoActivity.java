package com.hp.marykay;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.hp.marykay.mycustomer.view.CircleImageView;

import java.util.HashMap;

/**
 * The native activity "circleimage": shows the photo file that the "param" entry of its
 * parameters names, under the circular mask.
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CircleImageView imageView = new CircleImageView(this);
		HashMap data = (HashMap) getIntent().getSerializableExtra("param");
		if (data != null && data.get("param") != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(data.get("param").toString()));
		}
		setContentView(imageView);
	}
}
