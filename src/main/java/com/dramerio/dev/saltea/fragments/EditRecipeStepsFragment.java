package com.dramerio.dev.saltea.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.dev.saltea.OnStartDragListener;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.SimpleItemTouchHelperCallback;
import com.dramerio.dev.saltea.adapters.EditStepsAdapter;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.dialogs.DeleteStepsDialog;

import io.realm.Realm;

/**
 *
 * An EditRecipeStepsFragment is a {@link Fragment} subclass includes a {@link RecyclerView}
 *
 */
public class EditRecipeStepsFragment extends Fragment implements OnStartDragListener {

    /**
     * Bundle key under which newInstance stores the recipe key and onCreate reads it back.
     */
    private static final String ARG_RECIPE_KEY = "recipeKey";

    // References to Realm DB
    private Realm mRealm;
    private Recipe mRecipe;

    private EditStepsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set in onCreateView. onStartDrag uses it, so drags can only start once the view exists.
     */
    private ItemTouchHelper mItemTouchHelper;

    public EditRecipeStepsFragment() {
    }

    public static EditRecipeStepsFragment newInstance(String recipeKey) {

        EditRecipeStepsFragment fragment = new EditRecipeStepsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_KEY, recipeKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Get the recipe from DB
            String recipeKey = getArguments().getString(ARG_RECIPE_KEY);
            // This Realm stays open until onDestroy. onCreateView and the menu read mRecipe, so
            // the fragment must be built with newInstance.
            mRealm = Realm.getDefaultInstance();
            mRecipe = mRealm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
        }

        // Without this, the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    /**
     * Called by the adapter, which gets this fragment as its OnStartDragListener, to start a drag
     * on a row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_recipe_steps, container, false);

        // Get a reference to the RecyclerView
        RecyclerView recyclerView = rootView.findViewById(R.id.edit_steps_recyclerview);

        // Set the layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Instantiate the adapter
        mAdapter = new EditStepsAdapter(getActivity(), mRecipe.getSteps(), mRealm, this);
        recyclerView.setAdapter(mAdapter);

        // The same adapter handles the gesture callbacks.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        return rootView;
    }

    /**
     * Runs before the menu is shown, so the delete item follows the current step count and is
     * hidden for an empty list.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Make delete icon visible or not
        if (mRecipe.getSteps().isEmpty()) {
            menu.findItem(R.id.action_edit_delete_steps).setVisible(false);
        }
        else {
            menu.findItem(R.id.action_edit_delete_steps).setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_recipe_steps_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for other items leaves them to the activity or to other fragments.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_edit_delete_steps:
                handled = true;
                deleteSteps();
        }

        return handled;
    }

    /**
     * Called from the ActionBar to delete all the steps of a {@link com.dramerio.dev.saltea.data.Recipe}
     */
    private void deleteSteps() {

        // Alert the user that he/she is about to delete all the steps of the recipe
        DialogFragment dialog = DeleteStepsDialog.newInstance(mRecipe.getKey());
        // This dialog only asks for confirmation. onOkClick refreshes the list once the steps are
        // gone.
        dialog.show(getActivity().getSupportFragmentManager(), "deleteStepsDialog");
    }

    /**
     * Called when all the steps from the recipe are deleted
     */
    public void onOkClick() {

        // Update the list
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when a {@link Step} is deleted
     */
    public void onStepDelete() {

        // Update the list
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the FAB is clicked.
     * Adds another {@link Step} to the steps list
     */
    public void onFabClick() {

        Step step = new Step();
        // The step needs its key before it is copied into Realm.
        step.setKey();

        // Add the new Step to the DB
        mRealm.beginTransaction();
        mRecipe.getSteps().add(step);
        // Commit before scrolling so size() counts the new step. With 5 steps afterwards, position
        // 4 is shown.
        mRealm.commitTransaction();

        // Scroll to the bottom of the list to reveal the new Step
        mLayoutManager.scrollToPosition(mRecipe.getSteps().size() - 1);
    }
}
