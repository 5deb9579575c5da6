/*
 * Drives a rating dialog in which a star bar, a category spinner (spIssues) and an optional
 * sub-category spinner (spSubCategory) together decide whether the submit button is enabled.
 * setupRating must run first, because it binds the views and listeners, and setRating does nothing
 * until it has. The listeners share selectedRating, categorySelected, selectedCategory and
 * subCategoryEnabled. Each change ends in setSubmitEnabled(categorySelected), which weighs the
 * stars against the category choice. Callers read the outcome through getSelectedRating,
 * getSelectedCategory, getComment and isSubCategoryEnabled.
 */
package com.belsavio.utils;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import app.api.model.RatingCategory;
import app.api.model.RatingOption;

import java.util.ArrayList;

public class RatingDialogHelper {
    private Dialog dialog;
    private Context context;
    private AppCompatRatingBar ratingBar;
    /**
     * Whole stars taken from the bar, truncated; it stays 0 until the bar reports a change.
     */
    private int selectedRating = 0;
    /**
     * True once a usable choice exists: either a category without sub-categories, or a
     * sub-category other than the prompt.
     */
    private boolean categorySelected = false;
    /**
     * Text of the placeholder inserted first in the category spinner; selections are compared
     * against it by equality.
     */
    private String ratingHint = "Rate us on…";
    /**
     * Text of the placeholder placed first in the sub-category spinner, matched by equality in the
     * same way.
     */
    private String categoryPrompt = "Select rating category";
    /**
     * Set false when a category without sub-categories is picked, and true again when a category
     * with sub-categories is picked.
     */
    private boolean subCategoryEnabled = true;

    /**
     * The chosen sub-category. It is reset to null whenever the category changes and is never set
     * for a category without sub-categories.
     */
    private RatingOption selectedCategory;
    // Constructor to pass dialog
    public RatingDialogHelper(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    // Method to setup the sub category spinner
    private void setupSubCategorySpinner(ArrayList<RatingOption> list, Dialog dialog) {
        ArrayList<RatingOption>
                newList = new ArrayList<>();
        newList.add(new RatingOption(-1, categoryPrompt));
        newList.addAll(list);

        AppCompatSpinner spSubCategory = dialog.findViewById(R.id.spSubCategory);

        ArrayAdapter<RatingOption> itemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, newList);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSubCategory.setAdapter(itemAdapter);
        spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof test guards the cast, and a match on the prompt text means no
                // real choice has been made.
                if (parent.getSelectedItem() instanceof RatingOption &&
                        ((RatingOption) parent.getSelectedItem()).getText().equals(categoryPrompt)) {
                    selectedCategory = null;
                    categorySelected = false;
                    setSubmitEnabled(categorySelected);
                } else if (parent.getSelectedItem() instanceof RatingOption) {
                    RatingOption selectedOption = (RatingOption) parent.getSelectedItem();
                    selectedCategory = selectedOption;
                    categorySelected = true;
                    setSubmitEnabled(categorySelected);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * categoryChosen says whether a category has been chosen. Zero stars always keeps submit
     * disabled, and above 4 stars no category is needed.
     */
    private void setSubmitEnabled(boolean categoryChosen) {
        dialog.findViewById(R.id.buttonSubmit).setEnabled(selectedRating > 0 && (categoryChosen || selectedRating > 4));

    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden block takes no space in the dialog layout.
     */
    private void setSubCategoryVisible(boolean visible) {
        dialog.findViewById(R.id.spinnerContainer).setVisibility(visible?View.VISIBLE:View.GONE);

    }

    // Method to setup the rating bar and the category spinner
    public RatingDialogHelper setupRating(ArrayList<RatingCategory>  list, RatingBar.OnRatingBarChangeListener ratingChangeListener,
                               RatingSelectionCallback categorySelectListener
                                                     ) {
        ratingBar = dialog.findViewById(R.id.ratingBar);
            // The progress drawable is taken as a LayerDrawable with the background, secondary
            // progress and progress at layers 0, 1 and 2. Filled stars get the active colour and
            // the other two layers the normal one. Any other drawable type throws, which is caught
            // here, and the default colours remain.
            try {
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(ContextCompat.getColor(context, R.color.rating_active_color), PorterDuff.Mode.SRC_ATOP);
                 stars.getDrawable(1).setColorFilter(ContextCompat.getColor(context, R.color.rating_normal_color), PorterDuff.Mode.SRC_ATOP);
                 stars.getDrawable(0).setColorFilter(ContextCompat.getColor(context, R.color.rating_normal_color), PorterDuff.Mode.SRC_ATOP);
            }catch (Exception e){
                e.printStackTrace();
            }
        AppCompatSpinner issuesSpinner = dialog.findViewById(R.id.spIssues);
        final View containerSubCategoryRating = dialog.findViewById(R.id.containerSubCategoryRating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The caller's listener runs before this helper updates its state, so during that
                // call getSelectedRating still returns the old value.
                if (ratingChangeListener != null)
                    ratingChangeListener.onRatingChanged(ratingBar, rating, fromUser);
                // The cast truncates, so 3.5 stars counts as 3.
                selectedRating = (int) ratingBar.getRating();
                AppUtils.logError("rating", ratingBar.getRating()+"::"+issuesSpinner.getSelectedItemPosition());
                boolean showSubCategory = true;
                // Above 4 (4.5 or 5) no category is needed, so the categories are hidden.
                if(ratingBar.getRating()>4){
                    showSubCategory = false;
                }

                // Zero stars also hides the categories, so the block shows only for ratings above
                // 0 and no higher than 4.
                if(ratingBar.getRating() == 0){
                    showSubCategory = false;
                }
                // The category choice stays as it was, and setSubmitEnabled weighs it against the
                // stars: 5 stars then 2 with no category chosen disables submit again.
                setSubmitEnabled(categorySelected);

                // The sub-category block shows only when a real category with a non-empty sub list
                // is selected and the rating is neither 0 nor 5. instanceof is checked first, so
                // the casts after it only run on a RatingCategory.
                int subCategoryVisibility = ((issuesSpinner.getSelectedItem() instanceof RatingCategory ))&&
                        !(ratingBar.getRating() == 5)&&
                        !((RatingCategory)issuesSpinner.getSelectedItem()).getCategory().equals(ratingHint) &&
                        ((RatingCategory)issuesSpinner.getSelectedItem()).getRatingCategoryList() != null &&
                        !((RatingCategory)issuesSpinner.getSelectedItem()).getRatingCategoryList().isEmpty() &&
                        !(ratingBar.getRating() == 0)
                        ? View.VISIBLE :View.GONE ;
                hideKeyboard();

                containerSubCategoryRating.setVisibility( subCategoryVisibility);
                setSubCategoryVisible(showSubCategory);
            }
        });



        // Inserts the hint into the caller's own list, so calling setupRating twice with the same
        // list leaves two hints at the top.
        list.add(0, new RatingCategory("", ratingHint));
        ArrayAdapter<RatingCategory> itemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        issuesSpinner.setAdapter(itemAdapter);
        issuesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the hint resets the choice and passes null to the callback. Any other
                // item is passed on as it is, before its type is checked.
                if (parent.getSelectedItem() instanceof RatingCategory &&
                        ((RatingCategory) parent.getSelectedItem()).getCategory().equals(ratingHint)) {
                    categorySelected = false;
                    setSubmitEnabled(categorySelected);
                    categorySelectListener.onSelected(null);
                    containerSubCategoryRating.setVisibility(View.GONE);
                } else {
                    categorySelectListener.onSelected(parent.getSelectedItem());
                    if (parent.getSelectedItem() instanceof RatingCategory) {
                        RatingCategory selectedOption = (RatingCategory) parent.getSelectedItem();
                        // A category with sub-categories needs a sub choice before submit enables
                        // at 1 to 4 stars, while one without is a complete choice on its own. For
                        // example, 3 stars and a category with two sub-categories keep submit off
                        // until one of those two is picked.
                        if(selectedOption.getRatingCategoryList()!=null
                                &&
                                selectedOption.getRatingCategoryList().size()>0){
                            containerSubCategoryRating.setVisibility(View.VISIBLE);
                           selectedCategory = null;
                           setupSubCategorySpinner(selectedOption.getRatingCategoryList(), dialog);
                           subCategoryEnabled = true;
                           categorySelected = false;
                        }else{
                            selectedCategory = null;
                            containerSubCategoryRating.setVisibility(View.GONE);
                            subCategoryEnabled = false;
                            categorySelected = true;

                        }
                        setSubmitEnabled(categorySelected);


                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return this;
    }

    /**
     * Runs on every rating change, and etRating's window token identifies the dialog window whose
     * keyboard is closed.
     */
    public void hideKeyboard() {
        EditText etRating = dialog.findViewById(R.id.etRating);
        InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etRating.getWindowToken(), 0);
    }

    /**
     * Receives null when the hint is chosen; otherwise it receives the selected spinner item,
     * which is a RatingCategory given the adapter built in setupRating.
     */
    public interface RatingSelectionCallback<T> {
        void onSelected(T code);
    }

    /**
     * When the value changes, the bar's change listener fires with fromUser false, so state and
     * visibility update just as they do after a tap.
     */
    public void setRating(int rating) {
        if(ratingBar!=null)
            ratingBar.setRating(rating);

    }

    public int getSelectedRating(){
        return selectedRating;
    }

    public RatingOption getSelectedCategory() {
        return selectedCategory;
    }



    /**
     * The text is trimmed, so input made only of whitespace gives an empty string.
     */
    public String getComment(){

        return ((EditText) dialog.findViewById(R.id.etRating)).getText().toString().trim();
    }

    public boolean isSubCategoryEnabled() {
        return subCategoryEnabled;
    }
}
