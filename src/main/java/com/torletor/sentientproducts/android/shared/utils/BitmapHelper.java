/*
 * Reads an image's file from local storage, re-encodes it as a full-quality JPEG and returns the
 * bytes as Base64 text.
 */
package com.torletor.sentientproducts.android.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.torletor.sentientproducts.android.shared.data.Image;

import java.io.ByteArrayOutputStream;

public class BitmapHelper{
	private static final String TAG = BitmapHelper.class.getSimpleName();
	
	public static String getBase64EncodedBitmap(Context context, Image image){
		// Drops the first seven characters of the image URL and decodes what remains as a
		// filesystem path, so the URL must be longer than seven characters.
		Bitmap bm = BitmapFactory.decodeFile(image.getUrl().substring(7));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Base64.DEFAULT inserts line breaks into the output, so the returned text spans several
		// lines.
		String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		return imageEncoded;
	}
}
