/*
 * Callbacks for moving an item between positions or removing one.
 */
package com.dramerio.dev.saltea;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
