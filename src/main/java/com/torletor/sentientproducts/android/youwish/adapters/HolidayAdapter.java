/*
 * Binds an array of Holiday values to rows of the given layout, inflating a row only when the list
 * has none to reuse and caching its icon and title views in a holder stored as the row's tag.
 */
package com.torletor.sentientproducts.android.youwish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.Holiday;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/**
 * Shows each occasion's icon and title. The title view is txtTitle, which the list's click
 * handler reads.
 */
public class HolidayAdapter extends ArrayAdapter<Holiday> {

	protected Context context;
	protected int layout;
	protected YouWishApplication app = null;

	public HolidayAdapter(Context context, int layout, Holiday[] holidays) {
		super(context, layout, holidays);
		this.context = context;
		this.layout = layout;
		// Fetched once so each new row can set its title font.
		app = YouWishApplication.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// A recycled row already has its holder and font, so only new rows are inflated and set
		// up.
		if (convertView == null) {
			// attachToRoot is false because the list adds the row to itself.
			v = LayoutInflater.from(context).inflate(layout, parent, false);

			holder = new ViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.imgIcon);
			holder.title = (TextView) v.findViewById(R.id.txtTitle);
			holder.title.setTypeface(app.getSansFont());
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Holiday holiday = getItem(position);
		// Each holiday carries a drawable resource id for its icon.
		holder.icon.setImageResource(holiday.icon);
		holder.title.setText(holiday.title);

		return v;
	}

	protected class ViewHolder {
		ImageView icon = null;
		TextView title = null;
	}
}
