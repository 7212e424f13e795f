/*
 * Binds a list of Application objects to grid cells, filling each cell's name and description
 * text; image, category and link are not shown here.
 */
package com.zenrerix.thoitrangvalamdep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrerix.thoitrangvalamdep.R;
import com.zenrerix.thoitrangvalamdep.model.Application;

import java.util.List;

public class CustomApplicationGridAdapter extends BaseAdapter {
	private Context context;
	private List<Application> applicationItems;

	public CustomApplicationGridAdapter(Context context, List<Application> applicationItems) {
		this.context = context;
		this.applicationItems = applicationItems;
	}

	@Override
	public int getCount() {
		return applicationItems.size();
	}

	@Override
	public Object getItem(int position) {
		return applicationItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes if the list is reordered or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; both text fields are overwritten below on every
		// call, so no text from a previous item remains.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_row_application, parent, false);
		Application application = applicationItems.get(position);
		((TextView) convertView.findViewById(R.id.txtName)).setText(application.getName());
		((TextView) convertView.findViewById(R.id.txtDescription)).setText(application.getDescription());
		return convertView;
	}
}
