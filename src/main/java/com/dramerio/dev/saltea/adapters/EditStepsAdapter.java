/*
 * Backs the step-editing list: each row shows a step's position, hour and minute fields and
 * description, and every keystroke is written straight into the Step in the shared Realm inside
 * its own transaction. Editing a time first stops a step that is counting by clearing its flag and
 * sending a stop request to CountService. Reordering, inserting and deleting go through a per-row
 * popup menu or a drag started by a long press. The base adapter is built without auto-update, so
 * those changes are followed by explicit notify calls. Text watchers are attached on bind and
 * detached on recycle so a reused row never writes into a step it showed before.
 */
package com.dramerio.dev.saltea.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.dev.saltea.ItemTouchHelperAdapter;
import com.dramerio.dev.saltea.OnStartDragListener;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.Utils;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.dialogs.DeleteStepActiveDialog;
import com.dramerio.dev.saltea.services.CountService;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

public class EditStepsAdapter extends RealmRecyclerViewAdapter<Step,EditStepsAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Must be the hosting FragmentActivity: showMenu casts it to Activity to find the list and to
     * FragmentActivity to show the delete dialog, and it is also used to start CountService.
     */
    private Context mContext;
    /**
     * Realm that owns the Step list; every write in this class runs between its beginTransaction
     * and commitTransaction, so it must stay open while rows are edited.
     */
    private Realm mRealm;

    /**
     * Receives the holder on a long press so drag handling outside this class can start moving the
     * row.
     */
    private final OnStartDragListener mDragListener;


    public EditStepsAdapter(final Context context, OrderedRealmCollection<Step> data, Realm realm, OnStartDragListener dragListener) {
        // Auto-update is off, so the list does not refresh itself on Realm changes; the menu and
        // move actions call notify methods themselves.
        super(data, false);
        mContext = context;
        mRealm = realm;
        mDragListener = dragListener;
    }

    @Override
    public EditStepsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_recipe_steps_item,parent,false);
        // A tap on the menu icon is routed through the holder, which supplies the current adapter
        // position, into showMenu.
        EditStepsAdapter.ViewHolder viewHolder=new EditStepsAdapter.ViewHolder(v, new EditStepsAdapter.ViewHolder.MyClickListener() {
            @Override
            public void onClick(View caller, int position) {
                showMenu(caller,position);

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final EditStepsAdapter.ViewHolder holder, int position) {
        final Step step = getData().get(position);
        // Numbering shown to the user is one-based: position 0 displays 1.
        holder.mPos.setText(String.valueOf(position+1));
        // A zero time leaves both fields empty, which also holds for reused rows because
        // onViewRecycled clears them.
        if(step.getTotalTime()>0){
            String time[] = Utils.convertTimeLongToString(step.getTotalTime());
            holder.mTimeHour.setText(time[0]);
            holder.mTimeMin.setText(time[1]);
        }

        // The watcher closes over this bind's step and holder. It is kept on the holder so
        // onViewRecycled can detach it, and it is added only after the fields are filled so
        // binding itself writes nothing.
        holder.mTWHour = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any change to the time stops a running count first: the flag is cleared in Realm
                // and CountService gets the step key with a stop action.
                if(step.getIsCounting()){
                    mRealm.beginTransaction();
                    step.setIsCounting(false);
                    mRealm.commitTransaction();

                    Intent i = new Intent(mContext, CountService.class);
                    i.putExtra("STEP_KEY",step.getKey());
                    i.putExtra("ACTION","stop");
                    mContext.startService(i);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The total is rebuilt from both fields on each keystroke, using the new hour text
                // and the minute field as it stands.
                long timeSeconds =Utils.convertTimeStringToLong(s.toString(),holder.mTimeMin.getText().toString());
                mRealm.beginTransaction();
                step.setTotalTime(timeSeconds);
                // Current time is set to the new total, so a count that was partly elapsed
                // restarts from the full time.
                step.setCurrentTime(timeSeconds);
                mRealm.commitTransaction();
            }

            @Override
            public void afterTextChanged(Editable s) {        }
        };

        holder.mTimeHour.addTextChangedListener(holder.mTWHour);

        holder.mTWMin = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(step.getIsCounting()){
                    mRealm.beginTransaction();
                    step.setIsCounting(false);
                    mRealm.commitTransaction();

                    Intent i = new Intent(mContext, CountService.class);
                    i.putExtra("STEP_KEY",step.getKey());
                    i.putExtra("ACTION","stop");
                    mContext.startService(i);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the hour watcher: the new minute text is combined with the hour field
                // as it stands.
                long timeSeconds =Utils.convertTimeStringToLong(holder.mTimeHour.getText().toString(),s.toString());
                mRealm.beginTransaction();
                step.setTotalTime(timeSeconds);
                step.setCurrentTime(timeSeconds);
                mRealm.commitTransaction();
            }

            @Override
            public void afterTextChanged(Editable s) {        }
        };
        holder.mTimeMin.addTextChangedListener(holder.mTWMin);

        // Set before the watcher is attached, so loading the description does not write it back.
        holder.mDesc.setText(step.getDescription());

        holder.mTWDesc = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mRealm.beginTransaction();
                // Unlike the time watchers, this one looks the step up by the holder's adapter
                // position at the moment of typing instead of using the step captured at bind.
                Step editedStep = getData().get(holder.getAdapterPosition());
                editedStep.setDescription(s.toString());
                mRealm.commitTransaction();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.mDesc.addTextChangedListener(holder.mTWDesc);

        holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                mDragListener.onStartDrag(holder);
                return false;
            }
        });
    }

    @Override
    public void onViewRecycled(final EditStepsAdapter.ViewHolder holder) {
        // Watchers are removed before the fields are cleared; otherwise clearing would fire them
        // and write empty values into the step this row last showed.
        holder.mTimeHour.removeTextChangedListener(holder.mTWHour);
        holder.mTimeMin.removeTextChangedListener(holder.mTWMin);
        holder.mDesc.removeTextChangedListener(holder.mTWDesc);
        //Reset the EditText data
        holder.mTimeHour.setText(null);
        holder.mTimeMin.setText(null);
        holder.mDesc.setText(null);
        super.onViewRecycled(holder);

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //This method swaps 2 Step objects in position.
        //The positions are clamped to the list bounds first
        int max = getItemCount();
        if(fromPosition <0){
            fromPosition = 0;
        }
        if(fromPosition > max){
            fromPosition = max;
        }
        if(toPosition > max){
            toPosition = max;
        }
        if(toPosition < 0){
            toPosition = 0;
        }
        //We have two Step objects.
        Step stepTo = getData().get(toPosition);
        Step stepFrom = getData().get(fromPosition);
        // Both set calls share one transaction, so the exchange is committed as a whole; moving
        // from 2 to 3 puts the step from 3 at 2 and the step from 2 at 3.
        mRealm.beginTransaction();
        getData().set(toPosition,stepFrom);
        getData().set(fromPosition,stepTo);
        mRealm.commitTransaction();
        // Only a move is announced rather than a full refresh.
        notifyItemMoved(fromPosition,toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Builds the row's popup menu, trims move entries that cannot apply at the list edges, and
     * carries out the chosen action on the list in one transaction before refreshing and scrolling
     * to where the affected step now sits.
     */
    private void showMenu(final View v, final int position) {
        //To scroll
        final RecyclerView rv = ((Activity)mContext).findViewById(R.id.edit_steps_recyclerview);
        //To inflate the popup menu
        PopupMenu popupmenu = new PopupMenu(mContext,v);
        popupmenu.inflate(R.menu.edit_step_item_menu);

        //To hide the correct submenus
        if(position == 0){
            // With a single step nothing can move, so the whole move entry is dropped; otherwise
            // the first row loses top and up from the submenu at index 1.
            if(getItemCount()==1){
                popupmenu.getMenu().removeItem(R.id.edit_step_item_menu_move);
            }else{
                Menu menu = popupmenu.getMenu();
                menu.getItem(1).getSubMenu().removeItem(R.id.edit_step_item_menu_top);
                menu.getItem(1).getSubMenu().removeItem(R.id.edit_step_item_menu_up);
            }

        }else if(position+1 >= getItemCount()){
            // The last row, where position + 1 reaches the count, loses down and bottom.
            Menu menu = popupmenu.getMenu();
            menu.getItem(1).getSubMenu().removeItem(R.id.edit_step_item_menu_down);
            menu.getItem(1).getSubMenu().removeItem(R.id.edit_step_item_menu_bottom);
        }

        popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()){
                    case R.id.edit_step_item_menu_before:{
                        Step step = new Step();
                        // The new step gets a key before it is added, since the count service and
                        // the delete dialog are handed steps by key.
                        step.setKey();
                        mRealm.beginTransaction();
                        getData().add(position, step);
                        mRealm.commitTransaction();
                        // A full refresh is used because every later row shifts; inserting before
                        // position 2 turns the old step 2 into step 3.
                        notifyDataSetChanged();
                        rv.scrollToPosition(position);
                        return true;
                    }
                    case R.id.edit_step_item_menu_after:{
                        Step step = new Step();
                        step.setKey();
                        mRealm.beginTransaction();
                        getData().add(position +1, step);
                        mRealm.commitTransaction();
                        notifyDataSetChanged();
                        rv.scrollToPosition(position+1);
                        return true;
                    }
                    case R.id.edit_step_item_menu_top:{
                        Step step = getData().get(position);
                        mRealm.beginTransaction();
                        // Top, up, down and bottom all remove the step and then add it back, with
                        // the target index counted after the removal; up from position 3 lands the
                        // step at 2.
                        getData().remove(position);
                        getData().add(0,step);
                        mRealm.commitTransaction();
                        notifyDataSetChanged();
                        rv.scrollToPosition(0);
                        return true;
                    }
                    case R.id.edit_step_item_menu_up:{
                        Step step = getData().get(position);
                        mRealm.beginTransaction();
                        getData().remove(position);
                        getData().add(position-1,step);
                        mRealm.commitTransaction();
                        notifyDataSetChanged();
                        rv.scrollToPosition(position-1);
                        return true;
                    }
                    case R.id.edit_step_item_menu_down:{
                        Step step = getData().get(position);
                        mRealm.beginTransaction();
                        getData().remove(position);
                        getData().add(position+1,step);
                        mRealm.commitTransaction();
                        notifyDataSetChanged();
                        rv.scrollToPosition(position+1);
                        return true;
                    }
                    case R.id.edit_step_item_menu_bottom:{
                        Step step = getData().get(position);
                        mRealm.beginTransaction();
                        getData().remove(position);
                        getData().add(step);
                        mRealm.commitTransaction();
                        notifyDataSetChanged();
                        // After removal and append the step is the last item, so the scroll target
                        // is size minus one.
                        rv.scrollToPosition(getData().size()-1);
                        return true;
                    }
                    case R.id.edit_step_item_menu_del:{
                        Step step = getData().get(position);
                        // A step that is counting is not deleted here; the dialog receives its key
                        // instead.
                        if(step.getIsCounting()){
                            FragmentActivity fa = (FragmentActivity)mContext;
                            DeleteStepActiveDialog dialog = new DeleteStepActiveDialog();
                            Bundle args = new Bundle();
                            args.putString("stepKey",step.getKey());
                            dialog.setArguments(args);
                            dialog.show(fa.getSupportFragmentManager(), "deleteStepDialog");
                        }else{
                            //Eliminar el step
                            mRealm.beginTransaction();
                            // deleteFromRealm removes the object itself, so it also drops out of
                            // the collection this adapter shows.
                            step.deleteFromRealm();
                            mRealm.commitTransaction();
                            //Actualizacion de datos
                            notifyDataSetChanged();
                        }
                        return true;
                    }
                }
                // Ids not handled above are reported as unhandled.
                return false;
            }
        });
        popupmenu.show();
    }

    /**
     * Holds the row's views plus the three watchers attached at bind, so onViewRecycled can remove
     * exactly those instances.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mPos;
        ImageView mMenu;
        EditText mTimeHour;
        EditText mTimeMin;
        EditText mDesc;
        CardView mCardView;
        TextWatcher mTWHour;
        TextWatcher mTWMin;
        TextWatcher mTWDesc;

        private MyClickListener mListener;
        interface MyClickListener{
            void onClick(View caller, int position);
        }

        public ViewHolder(View v, MyClickListener listener) {
            super(v);
            mPos = v.findViewById(R.id.edit_step_item_pos);
            mMenu = v.findViewById(R.id.edit_step_item_menu);
            mTimeHour = v.findViewById(R.id.edit_step_item_hour);
            mTimeMin = v.findViewById(R.id.edit_step_item_min);
            mDesc = v.findViewById(R.id.edit_step_item_desc);
            mCardView = v.findViewById(R.id.edit_step_cardView);
            mListener = listener;
            // Only the menu icon reacts to taps; the card's long press is wired in
            // onBindViewHolder.
            mMenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION shows up while the row is being removed or laid out again, and such
            // taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mListener.onClick(v, position);
            }
        }
    }



}
