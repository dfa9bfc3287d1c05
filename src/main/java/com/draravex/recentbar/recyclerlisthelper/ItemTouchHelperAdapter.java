package com.draravex.recentbar.recyclerlisthelper;

/**
 * Interface to notify an item RecyclerView.Adapter that it has been moved or dismissed.
 * This implementation can be used to respond to move and dismiss events from a RecyclerView.ItemTouchHelper.ItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter
{
    /**
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition Then resolved position of the moved item.
     * @return True if the item was moved to the new adapter position.
     * false if nothing was moved
     */
    public boolean onItemMove(int fromPosition, int toPosition);
    /**
     * @param position the Position of the dismissed item
     */
    public void onItemDismiss(int position);
}
