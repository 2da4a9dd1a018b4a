/*
 * Lists a recipe's steps in a RecyclerView and lets the user reset their timers from an options
 * menu item. newInstance stores a recipe name and an optional step key as arguments. onCreate
 * opens a Realm, loads the recipe and turns the step key into a list position, which onCreateView
 * scrolls to after attaching a StepsFragmentAdapter. The reset item is shown only while some step
 * is counting or finished, and it opens a ResetStepsDialog for the recipe's key; the Realm stays
 * open until onDestroy.
 */
package com.dramerio.dev.saltea.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.adapters.StepsFragmentAdapter;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.dialogs.ResetStepsDialog;

import io.realm.Realm;

/*
 * This fragment shows every step's description. The user can start, stop or reset our timers.
 * So every count can be make or view from this fragment.
 */
public class ShowRecipeStepsFragment extends Fragment {

    private static final String ARG_RECIPE_NAME = "recipe";
    private static final String ARG_STEP_KEY = "stepKey";

    private Recipe mRecipe;
    private Realm mRealm;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private int mPos;

    /**
     * Arguments go in a Bundle so the system can rebuild the fragment through the empty
     * constructor; stepKey may be null.
     */
    public static ShowRecipeStepsFragment newInstance(String recipeName, String stepKey) {
        ShowRecipeStepsFragment fragment = new ShowRecipeStepsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_NAME, recipeName);
        args.putString(ARG_STEP_KEY, stepKey);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowRecipeStepsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        if (getArguments() != null) {
            String recipeName = getArguments().getString(ARG_RECIPE_NAME);
            String stepKey = getArguments().getString(ARG_STEP_KEY);

            mRealm = Realm.getDefaultInstance();
            mRecipe = mRealm.where(Recipe.class).equalTo("name", recipeName).findFirst();

            // The step's index within the recipe's own step list becomes mPos, the row shown
            // first; with no key the list starts at the top.
            if (stepKey != null) {
                Step stepAux = mRealm.where(Step.class).equalTo("key", stepKey).findFirst();
                mPos = mRecipe.getSteps().indexOf(stepAux);
            } else {
                mPos = 0;
            }
        }

        // Without this the menu callbacks below are not called for this fragment.
        this.setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_show_recipe_steps, container, false);

        mRecyclerView = rootView.findViewById(R.id.steps_recyclerview);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets a query over the recipe's steps rather than the list itself.
        final StepsFragmentAdapter adapter = new StepsFragmentAdapter(mContext, mRecipe.getSteps().where().findAll());
        mRecyclerView.setAdapter(adapter);

        // Position 0 needs no scroll. The 50 ms delay runs the scroll later on the main thread,
        // after the adapter and layout manager are attached; offset 0 puts the step at the top
        // edge.
        if (mPos != 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.scrollToPositionWithOffset(mPos, 0);
                }
            }, 50);
        }

        // Disable change animations on item updates
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // With change animations off, an updated row is redrawn in place instead of cross-faded.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isActive = false;
        // One step that is counting or finished is enough to show the reset item; null entries are
        // skipped.
        for (Step step : mRecipe.getSteps()) {
            if (step != null && (step.getIsCounting() || step.getIsFinished())) {
                isActive = true;
            }
        }
        if (!mRecipe.getSteps().isEmpty() && isActive) {
            menu.findItem(R.id.action_show_reset).setVisible(true);
        } else {
            menu.findItem(R.id.action_show_reset).setVisible(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_show_recipe_steps_fragment, menu);
    }

    /**
     * Returns true only for the reset item, so other items are left to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean everythingOk = false;
        switch (item.getItemId()) {
            case R.id.action_show_reset:
                resetSteps(false);
                everythingOk = true;
                break;
        }
        return everythingOk;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mRecyclerView != null) {
            mLayoutManager.onSaveInstanceState();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * fromButton goes unchanged to the dialog, and the menu path sends false. The dialog uses the
     * activity's fragment manager, so the fragment must be attached.
     */
    public void resetSteps(boolean fromButton) {
        DialogFragment dialog = ResetStepsDialog.newInstance(mRecipe.getKey(), fromButton);
        dialog.show(getActivity().getSupportFragmentManager(), "resetStepsDialog");
    }

    public void deleteRecyclerview() {
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }
}
