/*
 * Turns each RCNotificationItem into a list row showing its title, its text and a checkbox, with a
 * background colour chosen by read state. A click asks the hosting RCMessageCenterActivity to open
 * the detail view for that row's position. A long click toggles the checkbox, and the checkbox
 * listener marks the item pending delete and reports the change to the activity.
 */
package com.prilano.zeus;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

class RCNotificationArrayAdapter extends ArrayAdapter<RCNotificationItem> {
	private Context 	mContext;
	
	public RCNotificationArrayAdapter(Context context, int resource,
			ArrayList<RCNotificationItem> list) {
		super(context, resource, list);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View	rowView = convertView;
		
        // A recycled row is reused as is; a new row is inflated only when none is supplied.
        if (rowView == null) {
        	LayoutInflater inflater = (LayoutInflater) this.getContext()
            		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(RCResource.getLayoutID(mContext, "rc_notification_list_item"), null);
        }

		RCNotificationItem n = getItem(position);
		// The position is stored on the view so the click listener reads the row's current
		// position after recycling, not the one it had when the listener was created.
		rowView.setTag(position);

		// setup background color
		Resources res = mContext.getResources();
		if (n.isRead()) {
			rowView.setBackgroundColor(res.getColor(RCResource.getColorID(mContext, "rc_notification_bg_read")));
		} else {
			rowView.setBackgroundColor(res.getColor(RCResource.getColorID(mContext, "rc_notification_bg_normal")));
		}
		
		// setup event handling for selecting an item
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the row's context is an RCMessageCenterActivity, or a
				// ClassCastException is thrown.
				int position = (Integer)v.getTag();
				((RCMessageCenterActivity)v.getContext()).launchDetailView(position);
			}
		});

		// handle long click by selecting the checkbox
		rowView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CheckBox	checkbox = (CheckBox)v.findViewById(
						RCResource.getID(mContext, "rc_notification_item_checkbox"));
				if (checkbox != null) {
					checkbox.setChecked(!checkbox.isChecked());
				}
				
				// Returning true consumes the long press, so the ordinary click listener does not
				// also open the detail view.
				return true;
			}
		});
    	
		CheckBox	checkbox = (CheckBox)rowView.findViewById(
				RCResource.getID(mContext, "rc_notification_item_checkbox"));
		// The tag is replaced before setChecked runs, so a checked-state change caused by
		// rebinding a recycled row is applied to the new item, whose flag it already matches,
		// rather than to the row's previous item.
		checkbox.setTag(n);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				RCNotificationItem n = (RCNotificationItem)buttonView.getTag();
				if (n != null) {
					n.setPendingDelete(isChecked);
					((RCMessageCenterActivity)buttonView.getContext()).updatePendingDelete(isChecked);
				}
			}
		});
		checkbox.setChecked(n.isPendingDelete());

		TextView title = (TextView)rowView.findViewById(
				RCResource.getID(mContext, "rc_notification_item_title"));
		title.setText(n.getTitle());
		TextView text = (TextView)rowView.findViewById(
				RCResource.getID(mContext, "rc_notification_item_text"));
		text.setText(n.getText());
		
		return rowView;
	}

}
