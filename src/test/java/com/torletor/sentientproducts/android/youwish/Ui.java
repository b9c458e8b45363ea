package com.torletor.sentientproducts.android.youwish;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user's finger does: taps rows, buttons of the dialog in front, the add button. */
public final class Ui {
	private Ui() {
	}

	/** The view of the dialog in front. */
	public static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The row of a list whose text view textId reads title. */
	public static int position(ListView list, int textId, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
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
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, textId, title), position,
				list.getAdapter().getItemId(position));
	}

	public static List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(textId);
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
