/*
 * Stand-in for the outside list library com.tjerkw.slideexpandable, which no package registry serves.
 * A small working replacement written from this app's calls: a ListView whose rows each carry a view
 * R.id.expandable that a tap on R.id.expandable_toggle_button opens or shuts, and whose chosen row views
 * report taps to an OnActionClickListener. It is not the library's own code.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnevia.forgetpassword.R;

import java.util.HashSet;
import java.util.Set;

public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View listView, View buttonview, int position);
	}

	private OnActionClickListener actionListener;
	private int[] actionIds = new int[0];
	private final Set<Integer> openPositions = new HashSet<Integer>();

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... ids) {
		actionListener = listener;
		actionIds = ids;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPositions.clear();
		super.setAdapter(new SlideAdapter(adapter));
	}

	/**
	 * Taps are seen through each view's accessibility delegate, which performClick always reports
	 * to, so the click listeners that the row's own adapter sets on the same views keep working.
	 */
	private class TapWatcher extends View.AccessibilityDelegate {
		private final View row;
		private final int position;

		TapWatcher(View row, int position) {
			this.row = row;
			this.position = position;
		}

		@Override
		public void sendAccessibilityEvent(View host, int eventType) {
			super.sendAccessibilityEvent(host, eventType);
			if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED) {
				return;
			}
			if (host.getId() == R.id.expandable_toggle_button) {
				toggle(row, position);
			}
			for (int id : actionIds) {
				if (host.getId() == id && actionListener != null) {
					actionListener.onClick(ActionSlideExpandableListView.this, host, position);
				}
			}
		}
	}

	private void toggle(View row, int position) {
		if (!openPositions.remove(position)) {
			openPositions.add(position);
		}
		row.findViewById(R.id.expandable).setVisibility(openPositions.contains(position) ? VISIBLE : GONE);
	}

	private class SlideAdapter extends BaseAdapter {
		private final ListAdapter wrapped;

		SlideAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		public int getCount() {
			return wrapped.getCount();
		}

		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = wrapped.getView(position, convertView, parent);
			row.findViewById(R.id.expandable).setVisibility(openPositions.contains(position) ? VISIBLE : GONE);
			TapWatcher watcher = new TapWatcher(row, position);
			row.findViewById(R.id.expandable_toggle_button).setAccessibilityDelegate(watcher);
			for (int id : actionIds) {
				View view = row.findViewById(id);
				if (view != null) {
					view.setAccessibilityDelegate(watcher);
				}
			}
			return row;
		}
	}
}
