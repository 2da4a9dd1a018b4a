package com.dramerio.dev.saltea;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a list row ask its owner to start dragging it.
 */
public interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
