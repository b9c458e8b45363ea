/*
 * Opens the camera on resume and releases it on pause, shows the preview on the dialog's surface
 * once it exists, and tries to decode each preview frame until one yields a barcode. The camera
 * and the surface can become ready in either order, so onResume and surfaceCreated both call
 * startPreview, which attaches the display only when a holder is known. A flag stops decoding
 * after the first hit and is cleared on each resume.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames with ZXing. The first barcode read goes to the
 * activity, which must implement ScanListener; the camera is released when the dialog goes away.
 */
public class ScannerDialog extends DialogFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = ScannerDialog.class.getSimpleName();

    public interface ScanListener {
        void onBarcodeScanned (String format, String code);
    }

    protected ScanListener listener = null;
    protected Camera camera = null;
    protected SurfaceHolder previewHolder = null;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    protected final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Once true, later frames are ignored until the next resume, though the camera keeps
     * delivering them.
     */
    protected boolean scanned = false;

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement
        // ScanListener.
        listener = (ScanListener) activity;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_scanner, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView instruction = (TextView) v.findViewById(R.id.scanner_instruction);
        Button cancel = (Button) v.findViewById(R.id.scanner_cancel_button);
        instruction.setTypeface(YouWishApplication.getInstance().getSansFont());
        cancel.setTypeface(YouWishApplication.getInstance().getSansFont());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                dismiss();
            }
        });

        SurfaceView preview = (SurfaceView) v.findViewById(R.id.scanner_preview);
        preview.getHolder().addCallback(this);

        return v;
    }

    @Override
    public void onResume () {
        super.onResume();
        // Cleared so a dialog brought back to the front scans again.
        scanned = false;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera unavailable - " + e.getMessage(), e);
            // Without a camera the field stays null, so startPreview and onPause do nothing and
            // the dialog stays open with no preview.
            return;
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    public void onPause () {
        super.onPause();
        if (camera != null) {
            // The frame callback is removed before the camera is released, so no frame arrives for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    protected void startPreview () {
        if (camera == null) {
            return;
        }
        try {
            // If the surface does not exist yet the preview starts with no display; surfaceCreated
            // calls this again to attach it.
            if (previewHolder != null) {
                camera.setPreviewDisplay(previewHolder);
            }
            camera.startPreview();
        } catch (IOException e) {
            // setPreviewDisplay throws IOException when it cannot use the surface; it is only
            // logged, leaving no preview.
            Log.e(TAG, "Preview failed - " + e.getMessage(), e);
        }
    }

    @Override
    public void surfaceCreated (SurfaceHolder holder) {
        previewHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder) {
        // Forgetting the holder keeps a later startPreview from attaching a surface that no longer
        // exists.
        previewHolder = null;
    }

    /**
     * Preview frames are NV21, whose first width x height bytes are the luminance plane.
     */
    @Override
    public void onPreviewFrame (byte[] data, Camera frameCamera) {
        if (scanned || listener == null) {
            return;
        }
        // The preview size is read on each frame so the buffer is read with the dimensions the
        // camera actually uses.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // Uses the whole frame from the top-left corner with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white; decodeWithState reuses the
            // reader's current setup instead of rebuilding it for each frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before calling the listener, so frames arriving during or after the callback are
            // skipped.
            scanned = true;
            listener.onBarcodeScanned(result.getBarcodeFormat().name(), result.getText());
        } catch (ReaderException e) {
            // No barcode in this frame; wait for the next one.
        } finally {
            // Runs whether or not decoding succeeded, so no state from this frame carries into the
            // next.
            reader.reset();
        }
    }
}
