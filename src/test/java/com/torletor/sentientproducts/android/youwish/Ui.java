/*
 * Drives the app's views the way a finger would under Robolectric. It finds views in the frontmost
 * showing dialog, taps only views that are shown and laid out, locates list rows by the text in
 * one of their views, and feeds a drawn barcode to the scanner's camera. position is the base for
 * row, tapRow and longPressRow, which all look up the row index by title first.
 */
package com.torletor.sentientproducts.android.youwish;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/** What a user's finger does: taps rows, buttons of the dialog in front, the add button. */
public final class Ui {
	private Ui() {
	}

	/** The view of the dialog in front, which a user can only touch while it shows. */
	public static View dialogView(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks the shown dialogs from the last one back and takes the first one still showing as
		// the one in front; if the id is not in that dialog, the result is null and older dialogs
		// are not searched.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				View view = shown.get(i).findViewById(id);
				if (view != null && !view.isShown()) {
					throw new AssertionError("the dialog in front does not show " + view);
				}
				return view;
			}
		}
		throw new AssertionError("no dialog is showing");
	}

	/** Fails unless each of these buttons of the dialog in front shows its label on one line. */
	public static void labelsWhole(int... ids) {
		for (int id : ids) {
			TextView label = (TextView) dialogView(id);
			// A line count of 1 needs the label to have been laid out; a label that wraps to two
			// lines fails here.
			if (label.getLineCount() != 1) {
				throw new AssertionError(label.getText() + " wraps to " + label.getLineCount() + " lines");
			}
		}
	}

	/**
	 * Holds an EAN-13 barcode before the scanner dialog's camera: one NV21 preview frame of it,
	 * drawn with ZXing's writer, goes through the camera's preview callback.
	 */
	public static void showBarcode(FragmentActivity activity, String code) {
		try {
			Fragment scanner = activity.getSupportFragmentManager().findFragmentByTag("ScannerDialog");
			Field field = scanner.getClass().getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(scanner);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The barcode is asked for at three quarters of the preview width and half its height;
			// for a 640x480 preview that is 480x240, centred with left 80 and top 120.
			BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 2);
			// An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter
			// resolution, so 640x480 needs 640*480*3/2 = 460800 bytes; filling with 128 leaves the
			// chroma neutral grey.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, (byte) 128);
			int left = (size.width - bars.getWidth()) / 2;
			int top = (size.height - bars.getHeight()) / 2;
			// Only the luma plane, the first width*height bytes, is rewritten: bars become 0 and
			// everything else 255.
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					int bx = x - left;
					int by = y - top;
					boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
					frame[y * size.width + x] = (byte) (black ? 0 : 255);
				}
			}
			Shadows.shadowOf(camera).invokePreviewCallback(frame);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void tap(View view) {
		// Hidden or zero-sized views are refused because a real touch could not reach them.
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
			throw new AssertionError("a finger can't touch " + view);
		}
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time and land at (1,1) inside the view, with the up 50 ms
		// later, which the view handles as a click.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The row of a list whose text view textId reads title. */
	public static int position(ListView list, int textId, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so rows scrolled off screen are matched
			// too; the first row with that text wins.
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(textId);
			if (text != null && text.getText().toString().equals(title)) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	public static View row(ListView list, int textId, String title) {
		int position = position(list, textId, title);
		// Forcing a layout makes the list create its visible children. The adapter position minus
		// the first visible position gives the child index, and a row off screen falls back to a
		// freshly built view.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	public static void tapRow(ListView list, int textId, String title) {
		int position = position(list, textId, title);
		list.performItemClick(row(list, textId, title), position, list.getAdapter().getItemId(position));
	}

	public static void longPressRow(ListView list, int textId, String title) {
		int position = position(list, textId, title);
		// The long-click listener is called directly rather than through a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, textId, title), position,
				list.getAdapter().getItemId(position));
	}

	public static List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(textId);
			// Rows without that text view are skipped, so the result can be shorter than the
			// adapter count.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	public static void openAddDialog(Activity organizer) {
		tap(organizer.findViewById(R.id.add_button));
	}
}
