package com.torletor.sentientproducts.android.youwish;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** The device's camera: a picture it takes is a JPEG of what it sees, here a plain orange card. */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.rgb(255, 140, 0));
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 90, picture);
		if (jpeg != null) {
			jpeg.onPictureTaken(picture.toByteArray(), null);
		}
	}
}
