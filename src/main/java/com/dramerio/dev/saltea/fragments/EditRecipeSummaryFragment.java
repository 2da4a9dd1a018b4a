package com.dramerio.dev.saltea.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramerio.dev.saltea.AssetsGalleryActivity;
import com.dramerio.dev.saltea.CategoryDrawer;
import com.dramerio.dev.saltea.R;
import com.dramerio.dev.saltea.Utils;
import com.dramerio.dev.saltea.data.Category;
import com.dramerio.dev.saltea.data.Recipe;

import io.realm.Realm;

/**
 *
 * An EditRecipeSummaryFragment is a {@link Fragment} subclass.
 *
 */
public class EditRecipeSummaryFragment extends Fragment{

    private static final String ARG_RECIPE_KEY = "recipeKey";
    private static final String TAG = "EDIT_RECIPE_SUMMARY";

    /**
     * Request code that matches the gallery result in onActivityResult.
     */
    private static final int REQUEST_IMAGE_APP = 3;

    // References to Realm DB
    private Realm mRealm;
    private Recipe mRecipe;

    // View Elements
    private EditText mRTitle;
    private ImageView mSumImage;
    private EditText mRecipeDescription;

    public EditRecipeSummaryFragment() {
    }

    /**
     *
     * @return A new instance of fragment EditRecipeSummaryFragment.
     */
    public static EditRecipeSummaryFragment newInstance(String recipeKey) {

        EditRecipeSummaryFragment fragment = new EditRecipeSummaryFragment();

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
            mRealm = Realm.getDefaultInstance();
            mRecipe = mRealm.where(Recipe.class).equalTo("key", recipeKey).findFirst();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    /**
     * Title and description are saved on every pause, and only while the recipe is still valid in
     * Realm. An empty title is replaced by a name from Utils.getRecipeName before it is stored.
     */
    @Override
    public void onPause() {

        // Save the modified data into Realm
        if (mRecipe.isValid()) {

            String name = mRTitle.getText().toString();
            if (name.isEmpty()) {

                mRealm.beginTransaction();
                mRecipe.setName(name);
                mRealm.commitTransaction();

                // Get a name from the DEFAULT list
                name = Utils.getRecipeName(getString(R.string.dialog_create_recipe_name));
            }

            mRealm.beginTransaction();
            mRecipe.setDescription(mRecipeDescription.getText().toString());
            mRecipe.setName(name);
            mRealm.commitTransaction();
        }
        // The super call comes after saving, so the save reads views that still hold the user's
        // text.
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_recipe_summary, container, false);

        // Set the Title
        mRTitle = rootView.findViewById(R.id.edit_sum_title);
        mRTitle.setText(mRecipe.getName());
        // Applies the same empty-title rule on the editor action and shows the generated name in
        // the field. Returning false leaves the event unconsumed, so default handling still runs.
        mRTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                String name = textView.getText().toString();
                if (name.isEmpty()) {

                    mRealm.beginTransaction();
                    mRecipe.setName(name);
                    mRealm.commitTransaction();

                    // Get a name from the DEFAULT list
                    name = Utils.getRecipeName(getString(R.string.dialog_create_recipe_name));
                    textView.setText(name);
                }

                mRealm.beginTransaction();
                mRecipe.setName(name);
                mRealm.commitTransaction();

                return false;
            }
        });

        // Set the recipe image
        mSumImage = rootView.findViewById(R.id.edit_sum_photo);

        // A missing image gets the bundled default asset path, stored so that the recipe keeps it
        // and Picasso always has a source.
        if (mRecipe.getImg() == null) {

            mRealm.beginTransaction();
            mRecipe.setImg("file:///android_asset/img_rec_default.png");
            mRealm.commitTransaction();
        }

        // fit scales the image to the ImageView's measured size, and centerCrop fills that size
        // without distortion.
        Picasso.with(getContext()).
                load(mRecipe.getImg()).
                centerCrop().
                fit().
                into(mSumImage);

        // Register the CONTEXT menu for the ImageView
        registerForContextMenu(mSumImage);
        // The chosen image comes back in onActivityResult under REQUEST_IMAGE_APP.
        mSumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), AssetsGalleryActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE_APP);
            }
        });

        // Set the Spinner for peopleServed
        Spinner rSpinnerPeopleServed = rootView.findViewById(R.id.edit_sum_people);

        // Fill the adapter with the people served options
        ArrayAdapter<CharSequence> peopleServedArrayAdapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.serves_num_people,
                R.layout.spinner_item);

        // Set the adapter to the recipe people spinner
        rSpinnerPeopleServed.setAdapter(peopleServedArrayAdapter);

        // The stored value is looked up by text in R.array.serves_num_people, so it must equal one
        // of its entries for the spinner to land on it.
        if (mRecipe.getPeopleServed() == null) {
            mRealm.beginTransaction();
            mRecipe.setPeopleServed("2");
            mRealm.commitTransaction();
        }

        // Position the Spinner for peopleServed
        rSpinnerPeopleServed.setSelection(peopleServedArrayAdapter.getPosition(mRecipe.getPeopleServed()), false);
        // The selected row's text is stored, so peopleServed holds one of the array's strings.
        rSpinnerPeopleServed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Update the people served in the recipe
                mRealm.beginTransaction();
                mRecipe.setPeopleServed(((TextView) view).getText().toString());
                mRealm.commitTransaction();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Get a reference to the CategoryDrawer
        CategoryDrawer catDrawer = rootView.findViewById(R.id.edit_sum_cat_drawer);

        // Write the names of the categories to the CategoryDrawer
        int numCategories = mRecipe.getCategories().size();
        // Index i in the drawer matches index i in the recipe's categories, which the pos in
        // onChange relies on.
        String[] imageNames = new String[numCategories];
        for (int i = 0; i < numCategories; i++) {

            imageNames[i] = mRecipe.getCategories().get(i).getCategory();
        }
        // Set the drawer images with their text
        catDrawer.setDrawer(imageNames);
        // Old and new names replace the old category in place, only an old name removes it, and
        // only a new name inserts at pos. Names are matched with endsWith on categoryName.
        catDrawer.setOnChangeEventListener(new CategoryDrawer.OnChangeEventListener() {
            @Override
            public void onChange(String catNameNew, String catNameOld, int pos) {

                // The user wants to change an existing category
                if (catNameOld != null) {

                    if (catNameNew != null) {

                        // Get the selected category from the DB
                        Category catNew = mRealm.where(Category.class).
                                endsWith("categoryName", catNameNew).
                                findFirst();

                        // And the old Category
                        Category catOld = mRecipe.getCategories().where().
                                endsWith("categoryName", catNameOld).
                                findFirst();

                        // Fill the category selected into the right position in the RealmList of Categories
                        // Mid-swap the old category is stored twice: the one at pos is replaced
                        int indexOld = mRecipe.getCategories().indexOf(catOld);
                        if (pos < mRecipe.getCategories().size() && catOld.equals(mRecipe.getCategories().get(pos))) indexOld = pos;
                        mRealm.beginTransaction();
                        // The new category takes the old one's index, so the order shown in the
                        // drawer is kept.
                        mRecipe.getCategories().set(indexOld, catNew);
                        mRealm.commitTransaction();
                    }
                    else {

                        // If catNew is null, we need to delete this category from our RealmList
                        // But first, we need to retrieve the original category from the list

                        // Find the original category
                        Category catOld = mRecipe.getCategories().where().
                                endsWith("categoryName", catNameOld).
                                findFirst();

                        // Get the position of the category in the RealmList
                        int indexOf = mRecipe.getCategories().indexOf(catOld);
                        // indexOf gives -1 when no category matched the old name, and then nothing
                        // is removed.
                        if (indexOf < Recipe.MAX_CATEGORIES && indexOf >= 0) {

                            mRealm.beginTransaction();
                            mRecipe.getCategories().remove(indexOf);
                            mRealm.commitTransaction();
                        }

                    }
                }
                else {

                    // There was no category (ImageView) available at that position
                    // Get the selected category from the DB
                    Category catNew = mRealm.where(Category.class).
                            endsWith("categoryName", catNameNew).
                            findFirst();

                    // Fill the category selected into the right position in the RealmList of Categories
                    mRealm.beginTransaction();
                    // pos must not exceed the current list size.
                    mRecipe.getCategories().add(pos,catNew);
                    mRealm.commitTransaction();
                }
            }
        });

        catDrawer.setOnOpenListener(new CategoryDrawer.OnOpenListener() {
            @Override
            public void onOpen(View view) {

                // Once the dialog is shown to the user, check that it is all in the screen
                int[] cord = new int[2];
                view.getLocationOnScreen(cord);

                // Resources.getSystem() gives the display height in pixels. A top coordinate
                // beyond it means the view starts below the screen.
                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                if (cord[1] > screenHeight) {
                    Toast.makeText(getContext(), "PUTA", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Set the recipe description
        mRecipeDescription = rootView.findViewById(R.id.edit_sum_description);
        mRecipeDescription.setText(mRecipe.getDescription());

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_IMAGE_APP:

                // A cancelled pick leaves the image unchanged, and only RESULT_OK comes with the
                // chosen image's Uri.
                if (resultCode == Activity.RESULT_OK) {

                    // Get the selected image from the AssetsGalleryActivity intent
                    Uri photoUri = data.getData();

                    // Set the selected image as the recipe image
                    mRealm.beginTransaction();
                    // The Uri is stored as a string so that onCreateView can load it through
                    // Picasso the same way next time.
                    mRecipe.setImg(photoUri.toString());
                    mRealm.commitTransaction();
                    // Load the photo into the Photo ImageView
                    Picasso.with(getContext()).
                            load(mRecipe.getImg()).
                            centerCrop().
                            fit().
                            into(mSumImage);
                }
                break;

            default:
                break;
        }
    }
}
