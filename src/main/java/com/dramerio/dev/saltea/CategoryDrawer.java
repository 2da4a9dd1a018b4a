/*
 * A compound view with a row of main category slots and a hidden grid of 25 category icons, edited
 * together. A slot's tag holds a category name, or null when the slot is empty. A drawer icon is
 * selected while its category sits in a slot, and setDrawer, setDrawerClick and resetDrawer keep
 * the two in step. Selecting a slot and then tapping a drawer icon replaces or swaps that slot's
 * category; tapping an icon with no slot selected fills the first empty slot. Names are matched
 * through resources (drawer ids cat_<name>, slot ids cat<digit>, drawables cat_ic_<name>), and
 * each user edit is reported to the change listener.
 */
package com.dramerio.dev.saltea;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dramerio.dev.saltea.data.Recipe;

/**
 * View that shows the chosen categories and a drawer with every available category.
 * This View extends ConstraintLayout to display multiple elements inside
 *
 */
public class CategoryDrawer extends ConstraintLayout {

    /**
     * Main slots, filled at indices 0 to 4 by init. A selected slot is the target that the next
     * drawer tap will change.
     */
    private ImageView[] categories = new ImageView[Recipe.MAX_CATEGORIES];
    /**
     * Filled by init in the same order as viewIds, whose 25 entries match this length. A selected
     * icon means its category is placed in a slot.
     */
    private ImageView[] drawerCategories = new ImageView[25];

    /**
     * Each resource entry name here is cat_ followed by the category name that slot tags and
     * cat_ic_ drawables use.
     */
    private int[] viewIds = new int[]{R.id.cat_acido, R.id.cat_arroz, R.id.cat_asado, R.id.cat_bebida, R.id.cat_caliente,
            R.id.cat_carne, R.id.cat_dificil, R.id.cat_facil, R.id.cat_fastfood, R.id.cat_frio, R.id.cat_fruta,
            R.id.cat_gluten, R.id.cat_guiso, R.id.cat_hortaliza, R.id.cat_legumbre, R.id.cat_light, R.id.cat_marisco,
            R.id.cat_masa, R.id.cat_medio, R.id.cat_pasta, R.id.cat_pescado, R.id.cat_picante, R.id.cat_pollo,
            R.id.cat_postre, R.id.cat_salado};

    private View trimTop, trimBottom;

    private ImageView expandDrawer;

    /**
     * Drives toggleDrawer and resetDrawer, while slot clicks test drawerCategories[0].isShown() to
     * tell whether the drawer is open.
     */
    private boolean mIsOpen;

    private OnChangeEventListener onChangeEventListener;

    private OnOpenListener onOpenListener;

    public interface OnChangeEventListener {
        /**
         * catNameNew is null when a slot is emptied and catNameOld is null when an empty slot is
         * filled; pos is the slot index.
         */
        void onChange(String catNameNew, String catNameOld, int pos);
    }

    public void setOnChangeEventListener(OnChangeEventListener listener) {
        onChangeEventListener = listener;
    }

    private void fireOnChangeEvent(String catNameNew, String catNameOld, int pos) {
        if (onChangeEventListener != null)
            onChangeEventListener.onChange(catNameNew, catNameOld, pos);
    }

    public interface OnOpenListener {
        void onOpen(View view);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    private void fireOnOpenEvent(View view) {

        if (onOpenListener != null)
            onOpenListener.onOpen(view);
    }

    public CategoryDrawer(Context context) {
        super(context);
        init();
    }

    public CategoryDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating into this view must come first, because every findViewById below searches the
        // inflated children.
        inflate(getContext(), R.layout.category_drawer, this);        // Linking with the view

        // Main category views
        categories[0] = findViewById(R.id.cat0);
        categories[1] = findViewById(R.id.cat1);
        categories[2] = findViewById(R.id.cat2);
        categories[3] = findViewById(R.id.cat3);
        categories[4] = findViewById(R.id.cat4);

        // Set callback
        for (ImageView cat : categories) {
            // A filled slot toggles as the only target for the next drawer tap, opening the drawer
            // first if it is closed. An empty slot cancels any target, or toggles the drawer when
            // no target was set.
            cat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) { // Cat with tag
                        // The first drawer icon being shown stands for the drawer being open.
                        if (drawerCategories[0].isShown()) { // If it's open
                            if (v.isSelected()) {
                                v.setSelected(false);   // Was selected, can be unselected, props can be reset
                                v.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                // At most one slot may be the target, so every other slot is
                                // cleared before this one is selected.
                                for (ImageView aux : categories) {
                                    aux.setSelected(false);
                                    aux.setBackgroundColor(Color.TRANSPARENT);
                                }

                                v.setSelected(true);
                                v.setBackgroundColor(ContextCompat.getColor(getContext(),
                                        R.color.transparentAccentColor));  //Set it selected
                            }
                        } else {    // It's closed
                            // While closed no slot is selected, since closing deselects them all,
                            // so this slot becomes the sole target.
                            toggleDrawer();
                            v.setSelected(true);
                            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentAccentColor));
                        }
                    } else {    // View with no tag
                        // Tapping an empty slot first cancels a pending target; only a tap with
                        // nothing selected opens or closes the drawer.
                        boolean wereViewsSelected = false;

                        for (ImageView aux : categories) {
                            if (aux.isSelected()) wereViewsSelected = true;
                            aux.setSelected(false);
                            aux.setBackgroundColor(Color.TRANSPARENT);
                        }

                        if (!wereViewsSelected) toggleDrawer();
                    }
                }
            });
        }

        // Set callback and add them into the list
        for (int i = 0; i < drawerCategories.length; i++) {
            // Index i pairs with viewIds[i], so both arrays must keep the same length and order.
            drawerCategories[i] = findViewById(viewIds[i]);
            drawerCategories[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDrawerClick((ImageView) v);
                }
            });
        }

        expandDrawer = findViewById(R.id.drawerShow);
        expandDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        trimTop = findViewById(R.id.separatorTop);
        trimBottom = findViewById(R.id.separatorBottom);

        // The fire methods skip null listeners, so events raised before registration are dropped.
        onChangeEventListener = null;
        onOpenListener = null;

        mIsOpen = false;
    }

    /**
     *
     * @param activeCategories  * For correct performance of this method it's important
     *                          * that this list has first created elements
     */
    public void setDrawer(String[] activeCategories) {      // WARNING: This method will fail if the array has empty gaps
        // Example of correct array -> [cat_ic_dificil, cat_ic_facil, cat_ic_pescado, cat_ic_salado]
        // Example of incorrect array -> [cat_ic_null, cat_ic_dificil, cat_ic_pescado, cat_ic_salado]

        for (int i = 0; i < activeCategories.length; i++) {
            // Each entry is a drawable name such as cat_ic_dificil; dropping the 7-character
            // prefix gives dificil, the name drawer icons and slot tags use. Entry i goes to slot
            // i, so entries must be contiguous and no more than the slots. No change events fire
            // here.
            setCategoryInDrawer(activeCategories[i].substring("cat_ic_".length()));

            // getIdentifier returns 0 when no drawable has that name.
            int catId = getResources().getIdentifier(activeCategories[i], "drawable", getContext().getPackageName());

            // The accent tint marks a filled slot; resetDrawer and the delete paths clear it
            // again.
            categories[i].setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
            categories[i].setTag(activeCategories[i].substring("cat_ic_".length()));
            categories[i].setImageResource(catId);
        }
    }

    /**
     * Finds the drawer icon whose entry name is cat_<catName>, tints it and marks it in use; a
     * name with no match changes nothing.
     */
    private void setCategoryInDrawer(String catName) {
        for (ImageView iv : drawerCategories) {
            String currentCategoryName = iv.getResources().getResourceEntryName(iv.getId()).substring("cat_".length());
            if (catName.equals(currentCategoryName)) {
                iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                iv.setSelected(true);
                break;
            }
        }
    }

    /**
     * Reverse of setCategoryInDrawer: untints and unmarks the matching icon.
     */
    private void clearCategoryInDrawer(String catName) {
        for (ImageView iv : drawerCategories) {
            String currentCategoryName = iv.getResources().getResourceEntryName(iv.getId()).substring("cat_".length());
            if (catName.equals(currentCategoryName)) {
                iv.clearColorFilter();
                iv.setSelected(false);
                break;
            }
        }
    }

    /**
     * Returns each filled slot to the add icon, frees its drawer icon and closes the drawer if
     * open; unlike user edits, it fires no change events.
     */
    public void resetDrawer() {
        for (ImageView category : categories) {
            if (category.getTag() != null) {
                clearCategoryInDrawer(category.getTag().toString());

                category.clearColorFilter();
                category.setSelected(false);
                category.setBackgroundColor(Color.TRANSPARENT);
                category.setImageResource(R.drawable.ic_category_add);
                category.setTag(null);
            }
        }

        if (mIsOpen) toggleDrawer();
    }

    /**
     * Click callback used to set actions for drawer icons
     *
     * @param imageClicked  View clicked inside the drawer
     */
    private void setDrawerClick(ImageView imageClicked) {
        // An entry name such as cat_pasta yields pasta.
        String catName = imageClicked.getResources()
                .getResourceEntryName(imageClicked.getId()).substring("cat_".length());
        ImageView parentSelectedView = null;
        int catInUse = 0;

        // Check if any category is already selected and calculate cat use
        for (ImageView aux : categories) {
            // If several slots were selected, the last one would win. catInUse counts filled
            // slots.
            if (aux.isSelected()) parentSelectedView = aux;
            if (aux.getTag() != null) catInUse++;
        }

        // A selected drawer icon means its category already sits in some slot.
        if (imageClicked.isSelected()) { // In the list

            // With no target slot, tapping an in-use icon removes that category from whichever
            // slot holds it.
            if (parentSelectedView == null) { // Delete category
                imageClicked.clearColorFilter();
                imageClicked.setSelected(false);

                for (int i = 0; i < categories.length; i++) {
                    String compareCatName = (String) categories[i].getTag();
                    if (catName.equals(compareCatName)) {
                        categories[i].setTag(null);
                        categories[i].setImageResource(R.drawable.ic_category_add);
                        categories[i].clearColorFilter();

                        fireOnChangeEvent(null, compareCatName, i);
                    }
                }
            } else {    // Swap category
                if (parentSelectedView.getTag() == null) {   // Meta view is selected
                    parentSelectedView.setSelected(false);
                    parentSelectedView.setBackgroundColor(Color.TRANSPARENT);
                }

                // The target already holds the tapped category, so the tap empties the target
                // instead.
                if (parentSelectedView.getTag().equals(catName)) {   // Delete category
                    imageClicked.clearColorFilter();
                    imageClicked.setSelected(false);

                    for (int pos = 0; pos < categories.length; pos++) {
                        if (categories[pos].equals(parentSelectedView)) {
                            parentSelectedView.setTag(null);
                            parentSelectedView.setImageResource(R.drawable.ic_category_add);
                            parentSelectedView.setSelected(false);
                            parentSelectedView.setBackgroundColor(Color.TRANSPARENT);
                            parentSelectedView.clearColorFilter();

                            fireOnChangeEvent(null, catName, pos);
                        }
                    }
                } else {    // Swap category
                    // The target takes the tapped category and the slot that held it takes the
                    // target's old one. Example: slot 0 holds pasta and is selected, slot 2 holds
                    // pollo; tapping pollo fires (pollo, pasta, 0), then (pasta, pollo, 2). Both
                    // drawer icons stay selected because both categories remain placed.
                    int posNew = 0, posOld = 0;

                    // Find positions of the selected view and of the view holding the clicked category
                    for (int i = 0; i < categories.length; i++) {
                        if (categories[i] != null && categories[i].equals(parentSelectedView))
                            posOld = i;
                        if (categories[i].getTag() != null && categories[i].getTag().equals(catName))
                            posNew = i;
                    }

                    // Set new tag to selected view
                    parentSelectedView.setBackgroundColor(Color.TRANSPARENT);
                    parentSelectedView.setSelected(false);
                    String oldCat = (String) parentSelectedView.getTag();
                    parentSelectedView.setTag(catName);
                    parentSelectedView.setImageResource(getDrawableId(catName));
                    fireOnChangeEvent(catName, oldCat, posOld);

                    // Set old tag to the view that held the clicked category
                    categories[posNew].setTag(oldCat);
                    categories[posNew].setImageResource(getDrawableId(oldCat));
                    fireOnChangeEvent(oldCat, catName, posNew);
                }
            }
        } else {    // Not in the list
            // The target's category is replaced: the tapped icon is marked in use and the old
            // category's icon is freed.
            if (parentSelectedView != null) {   // At least one category view selected
                imageClicked.setSelected(true);
                imageClicked.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

                String oldCatName = (String) parentSelectedView.getTag();
                clearCategoryInDrawer(oldCatName);
                parentSelectedView.setTag(catName);
                parentSelectedView.setImageResource(getDrawableId(catName));
                parentSelectedView.setSelected(false);
                parentSelectedView.setBackgroundColor(Color.TRANSPARENT);

                // The slot index comes from its id: entry name cat3 minus the 3-character prefix
                // parses to 3.
                String posStr = parentSelectedView.getResources().getResourceEntryName(
                        parentSelectedView.getId()).substring("cat".length());
                fireOnChangeEvent(catName, oldCatName, Integer.parseInt(posStr));
            } else {    // No category selected
                // A free slot is filled only while fewer than MAX_CATEGORIES slots are filled;
                // otherwise the tap does nothing. The array has MAX_CATEGORIES entries, so an
                // untagged slot then exists and getFirstEmptyCategory returns it.
                if (catInUse < Recipe.MAX_CATEGORIES) {
                    ImageView mainView = getFirstEmptyCategory();
                    imageClicked.setSelected(true);
                    imageClicked.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                    
                    mainView.setTag(catName);
                    mainView.setImageResource(getDrawableId(catName));
                    mainView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));

                    fireOnChangeEvent(catName, null, Integer.parseInt(mainView.getResources().
                            getResourceEntryName(mainView.getId()).substring("cat".length())));
                }
            }
        }
    }

    /**
     * Returns the lowest-index slot with no tag, or null when every slot is filled.
     */
    private ImageView getFirstEmptyCategory() {
        for (ImageView view : categories) {
            if (view.getTag() == null) return view;
        }
        return null;
    }

    /**
     * Shows or hides all drawer icons and both separators and swaps the arrow image. Closing
     * deselects every slot so no target survives, and opening passes the arrow view to the open
     * listener.
     */
    public void toggleDrawer() {
        for (ImageView iv : drawerCategories) {
            if (mIsOpen) {  //Drawer is open
                iv.setVisibility(GONE);
            } else {    //Drawer is closed
                iv.setVisibility(VISIBLE);
            }
        }

        if (mIsOpen) {
            expandDrawer.setImageResource(R.drawable.ic_expand_more_black_24dp);
            trimTop.setVisibility(GONE);
            trimBottom.setVisibility(GONE);

            for (ImageView iv : categories) {
                iv.setSelected(false);
                iv.setBackgroundColor(Color.TRANSPARENT);
            }

            mIsOpen = false;
        } else {
            expandDrawer.setImageResource(R.drawable.ic_expand_less_black_24dp);
            trimTop.setVisibility(VISIBLE);
            trimBottom.setVisibility(VISIBLE);

            mIsOpen = true;

            fireOnOpenEvent(expandDrawer);
        }
    }

    /**
     * Builds the cat_ic_ drawable name from a category name and looks it up; an unknown name
     * yields 0.
     */
    private int getDrawableId(String catName) {
        String drawableName = "cat_ic_" + catName;
        return getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
    }
}
