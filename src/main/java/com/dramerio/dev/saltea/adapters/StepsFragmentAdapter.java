/*
 * Shows a recipe's Realm Step objects in a RecyclerView, with one extra row after the last step
 * for an add button. Each step row shows its 1-based position, a mm:ss clock, a play/stop control
 * and a finished check. The click handlers change the step inside a transaction on the default
 * Realm and send a start or stop intent to CountService, keyed by the step's key. Auto-update
 * redraws rows after those commits. getItemCount and getItemViewType together place the button row
 * at index size, and only when the list is not empty.
 */
package com.dramerio.dev.saltea.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.services.CountService;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import java.util.Locale;

/**
 * Adapter for loading the steps fragment
 */
public class StepsFragmentAdapter extends RealmRecyclerViewAdapter<Step, StepsFragmentAdapter.ViewHolder> {

    // Variables
    private Context mContext;

    // Constructor
    public StepsFragmentAdapter(Context context, OrderedRealmCollection<Step> data) {
        // Passing true turns on auto-update, so commits made in the click listeners below refresh
        // the list without manual notify calls.
        super(data, true);
        this.mContext = context;
    }

    @Override
    public StepsFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type is a layout resource id from getItemViewType, so it also names the layout
        // to inflate; the button type and the 0 returned for null data both fall to the button
        // layout.
        if (viewType == R.layout.fragment_steps_recyclerview){
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_steps_recyclerview, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_steps_button, parent, false);
        }
        // One holder class wraps both layouts, but onBindViewHolder reads its fields only for step
        // rows.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StepsFragmentAdapter.ViewHolder holder, int position) {
        // Ensure not loading the addView button
        if (position < getData().size()) {
            // Positions from 0 to size-1 are steps; the button row at index size skips this whole
            // block.
            final Step step = getData().get(position);

            // Set the position on the list of steps (+1 because we start from 0)
            holder.mPosition.setText(String.valueOf(position + 1));

            // Check if timer is active
            if (step.getIsCounting()) {
                // While counting, the row shows the stop icon and makes the notification marker
                // visible.
                holder.mPlayStop.setImageResource(R.drawable.ic_stop_red_24dp);
                holder.mNotification.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayStop.setImageResource(R.drawable.ic_play_arrow_red_24dp);
                holder.mNotification.setVisibility(View.INVISIBLE);
            }

            // Set UI for timer if available
            if (step.getTotalTime() == 0) {
                // A totalTime of 0 means the step has no timer; the listener is cleared because
                // recycled holders could still carry one from a timed step.
                holder.mTime.setVisibility(View.INVISIBLE);
                holder.mPlayStop.setVisibility(View.INVISIBLE);
                holder.mPlayStop.setOnClickListener(null);
            } else {
                holder.mTime.setVisibility(View.VISIBLE);
                holder.mPlayStop.setVisibility(View.VISIBLE);

                // OnClickListener for the Play/Stop button
                holder.mPlayStop.setOnClickListener(new View.OnClickListener() {
                    // The branch reads isCounting at click time, not the value seen when the row
                    // was bound.
                    @Override
                    public void onClick(View view) {
                        // Get the Realm instance
                        Realm realm = Realm.getDefaultInstance();

                        // Check current state of isCounting
                        if (step.getIsCounting()) {
                            // Stop the counter and reset its time
                            realm.beginTransaction();
                            // Stopping resets the clock, e.g. totalTime 300 with currentTime 120
                            // goes back to 300, so the next start runs the full time.
                            step.setIsCounting(false);
                            step.setCurrentTime(step.getTotalTime());
                            realm.commitTransaction();

                            // Stop service
                            Intent intent = new Intent(mContext, CountService.class);
                            // The intent is sent after the commit, so the stored state has already
                            // changed when the service is asked to act.
                            intent.putExtra("STEP_KEY", step.getKey());
                            intent.putExtra("ACTION", "stop");
                            mContext.startService(intent);
                        } else {
                            // Start the counter
                            realm.beginTransaction();
                            step.setIsCounting(true);
                            // Starting a step that was marked done clears the done mark.
                            if (step.getIsFinished()) {
                                step.setIsFinished(false);
                            }
                            realm.commitTransaction();

                            // Start service
                            Intent intent = new Intent(mContext, CountService.class);
                            intent.putExtra("STEP_KEY", step.getKey());
                            intent.putExtra("ACTION", "start");
                            mContext.startService(intent);
                        }
                        // Each click takes its own reference from getDefaultInstance and releases
                        // it here.
                        realm.close();
                    }
                });
            }

            // Get the minutes and seconds
            int minutes = (int) (step.getCurrentTime()) / 60;
            // The clock is built from currentTime, e.g. 125 gives 2 minutes and 5 seconds, shown
            // as "02:05"; from 6000 on the minutes take three digits, as in "100:00".
            int seconds = (int) (step.getCurrentTime()) % 60;

            // Set the digital clock for the timer position
            String counterText = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
            // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
            holder.mTime.setText(counterText);

            // Set the checkBox for is step finished
            if (step.getIsFinished()) {
                holder.mActive.setImageResource(R.drawable.ic_check_green);
            } else {
                holder.mActive.setImageResource(R.drawable.ic_check_grey);
            }

            // Listener for checkBox checked / unchecked
            holder.mActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Realm realm = Realm.getDefaultInstance();
                    // Tapping the check toggles isFinished.
                    if (step.getIsFinished()) {
                        realm.beginTransaction();
                        step.setIsFinished(false);
                        realm.commitTransaction();
                    } else {
                        realm.beginTransaction();
                        step.setIsFinished(true);

                        // If the step is currently counting time, stop it, then finish the step
                        if (step.getIsCounting()) {
                            // Finishing a step that is counting also stops it and resets the clock
                            // in the same transaction, and asks the service to stop.
                            step.setIsCounting(false);
                            step.setCurrentTime(step.getTotalTime());

                            // Stop service
                            Intent intent = new Intent(mContext, CountService.class);
                            intent.putExtra("STEP_KEY", step.getKey());
                            intent.putExtra("ACTION", "stop");
                            mContext.startService(intent);
                        }
                        realm.commitTransaction();
                    }
                    realm.close();
                }
            });

            // Set description
            holder.mDescription.setText(step.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        // Null data gives 0 rows and an empty list gives 0 with no button; three steps give 4
        // rows, with the button at index 3.
        return (getData() != null) ? (getData().size() == 0)? getData().size(): getData().size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to size is the button row; null data returns 0, which
        // onCreateViewHolder also treats as a button.
        return (getData() != null) ? (position == getData().size()) ? R.layout.fragment_steps_button : R.layout.fragment_steps_recyclerview : 0;
    }

    // Class to contain the views
    static class ViewHolder extends RecyclerView.ViewHolder {
        // Variables
        TextView mPosition;
        ImageView mPlayStop;
        TextView mTime;
        ImageView mNotification;
        ImageView mActive;
        TextView mDescription;

        /**
         * Each view is looked up once when the holder is created, so binding does not search the
         * layout again.
         */
        ViewHolder(View v) {
            super(v);

            // Initialize variables
            mPosition = v.findViewById(R.id.step_position);
            mPlayStop = v.findViewById(R.id.step_play);
            mTime = v.findViewById(R.id.step_time);
            mNotification = v.findViewById(R.id.step_notification);
            mActive = v.findViewById(R.id.step_active);
            mDescription = v.findViewById(R.id.step_description);
        }
    }
}
