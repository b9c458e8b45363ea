/*
 * Holds the picture bytes that the camera delivers to this callback and notifies the single
 * registered listener, which can then read them through getImageData. setListener must be called
 * before the picture arrives, because the callback invokes the listener directly.
 */
package com.torletor.sentientproducts.android.youwish.system;

import android.content.Context;
import android.hardware.Camera;

public class CameraProcessTask implements Camera.PictureCallback {
	protected Context context;
	protected byte[] imageData;
    Listener mListener;
	
	public CameraProcessTask( Context context ) {
		
		this.context = context;
	}
	
	@Override
	public void onPictureTaken( byte[] data, Camera camera ) {
		imageData = data;
		  
        mListener.onPictureLoad();
	}
	
	public byte[] getImageData() {
		return imageData;
	}
	
	public void setListener(Listener listener) {
        mListener = listener;
    }
	 
    public interface Listener {
       void onPictureLoad();
    }
}
