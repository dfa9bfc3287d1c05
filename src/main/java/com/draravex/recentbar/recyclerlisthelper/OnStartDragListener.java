package com.draravex.recentbar.recyclerlisthelper;

import android.support.v7.widget.RecyclerView;

/**
 * Implement at Activity or Fragment level to be notified when to start dragging an item.
 */
public interface OnStartDragListener
{
	/**
	 * Called when dragging should start for the given ViewHolder.
	 * 
	 * @param viewHolder The ViewHolder to begin dragging.
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
