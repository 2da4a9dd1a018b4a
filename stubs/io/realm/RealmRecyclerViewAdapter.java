/*
 * Stand-in for Realm's RealmRecyclerViewAdapter (Realm's adapters are not served): a RecyclerView
 * adapter over an OrderedRealmCollection that, with autoUpdate, refreshes after each commit to the
 * store.
 */
package io.realm;

import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final OrderedRealmCollection<T> adapterData;
    // Held here so the store's weak reference lives as long as the adapter
    private final Runnable listener = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        adapterData = data;
        RealmStore store = RealmBaseAdapter.storeOf(data);
        if (autoUpdate && store != null) store.addListener(listener);
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }
}
