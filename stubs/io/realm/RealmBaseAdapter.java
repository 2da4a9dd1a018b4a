/*
 * Stand-in for Realm's RealmBaseAdapter (Realm's adapters are not served): a ListView adapter over
 * an OrderedRealmCollection that refreshes after each commit to the store.
 */
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T> extends BaseAdapter {
    protected OrderedRealmCollection<T> adapterData;
    // Held here so the store's weak reference lives as long as the adapter
    private final Runnable listener = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        adapterData = data;
        RealmStore store = storeOf(data);
        if (store != null) store.addListener(listener);
    }

    static RealmStore storeOf(OrderedRealmCollection<?> data) {
        if (data instanceof RealmResults) return ((RealmResults<?>) data).store;
        if (data instanceof RealmList) return ((RealmList<?>) data).realmStore;
        return null;
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
