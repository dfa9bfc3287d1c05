package com.draravex.recentbar.recyclerlisthelper;

/**
 * View holders implement this to show and then clear their dragged or swiped state.
 */
public interface ItemTouchHelperViewHolder
{
	/**
	 * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
	 * Implementations should update the item view to indicate it's active state.
	 */
	public void onItemSelected();
	
	
	/**
	 * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
	 * SHOULD be updated to it's normal state.
	 */
	public void onItemClear();
}
