/*
 * Sign-up step that collects first name, last name and a city chosen from a bottom-sheet picker.
 * The picker's choice comes back through onModel, which records the city id and shows its name. On
 * click, SignupValidator checks all three. On success the values are stored in that shared
 * instance and SignUpPassword opens.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.api.callback.ModelCallback;
import app.api.callback.TextWatcherAdapter;
import app.api.model.SignupValidator;
import app.api.model.SelectableItem;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.fragments.CityPickerSheet;
import com.belsavio.utils.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

public class SignUpName extends BaseActivity implements ModelCallback {

    private EditText firstNameField, lastNameField;

    private TextInputLayout firstNameLayout, lastNameLayout, cityLayout;

    private EditText cityField;

    private Button nextButton;


    private SignupValidator signupValidator = SignupValidator.getInstance();

    /**
     * "-1" stands for no city chosen; it is passed both to the validator and to the picker as the
     * current selection.
     */
    private String selectedCityId = "-1";

    @Override
    public void onModel(SelectableItem selectableCity) {
        selectedCityId = selectableCity.getId();
        cityField.setText(selectableCity.getName());
    }

    /**
     * Passes the current selection under "selected_city" so the sheet can reflect it.
     */
    public void showCityPicker(String selectedCityId) {
        CityPickerSheet modalBottomSheet = new CityPickerSheet();
        Bundle args = new Bundle();
        args.putString("selected_city", selectedCityId);
        modalBottomSheet.setArguments(args);
        modalBottomSheet.show(getSupportFragmentManager(), "city");
    }

    /**
     * Names are read before validation but saved to the shared validator only after it passes, so
     * a failed attempt changes nothing stored.
     */
    public void onClickSignIn(View view) {
        String firstName = getTrimmedText(firstNameField);
        String lastName = getTrimmedText(lastNameField);

        if (!signupValidator.validateNameAndCity(firstNameField, firstNameLayout, lastNameField, lastNameLayout, selectedCityId, cityLayout, this)) {
            return;
        }

        signupValidator.setFirstName(firstName);
        signupValidator.setLastName(lastName);
        signupValidator.setSelectedCityId(selectedCityId);

        startActivity(new Intent(this, SignUpPassword.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_user_name);
        AppUtils.logFirebaseEvent(this, "SIGNUP_NAME");

        firstNameLayout = findViewById(R.id.txtInptLayoutFName);
        lastNameLayout = findViewById(R.id.txtInptLayoutLName);
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);

        cityLayout = findViewById(R.id.txtInptLayoutLCity);
        cityField = findViewById(R.id.etCity);
        cityField.setOnClickListener(e -> showCityPicker(selectedCityId));

        nextButton = findViewById(R.id.btnNext);
        nextButton.setEnabled(false);
        // Next depends only on the first name; last name and city are checked when it is clicked.
        firstNameField.addTextChangedListener(new TextWatcherAdapter(text -> {
            nextButton.setEnabled(false);
            if (!text.isEmpty()) {
                nextButton.setEnabled(true);
            }
        }));
    }
}
