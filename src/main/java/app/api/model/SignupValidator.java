/*
 * Process-wide singleton that checks signup form fields and holds signup values. Each validate
 * method reads an EditText, trims it, mostly clears the matching TextInputLayout error first, and
 * on failure sets a localized error from the Activity's strings, usually requests focus, and
 * returns false. Only validatePhoneNumber stores what it reads; the other values are kept only
 * through their setters. Because the single instance lives in a static field, stored values
 * persist until they are overwritten.
 */
package app.api.model;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.util.Patterns;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class SignupValidator {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same stored fields.
     */
    private static SignupValidator instance = new SignupValidator();

    private String email;
    private String userId;
    private String firstName;
    private String lastName;
    private String password;
    private String phoneNumber;

    /**
     * Set only through setSelectedCityId; validateNameAndCity takes the city id as a parameter and
     * does not write this field.
     */
    private String selectedCityId;

    private SignupValidator() {
    }

    /**
     * Trims leading and trailing whitespace, so a field holding only spaces counts as empty in
     * every check below.
     */
    private String getTrimmedText(EditText editText){
        return editText.getText().toString().trim();
    }

    public static SignupValidator getInstance() {
        return instance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    /**
     * Checks only for empty input, while validatePasswordLength also checks the length; both use
     * the same message for the empty case.
     */
    public boolean validatePasswordNotEmpty(EditText editText, TextInputLayout textInputLayout, Activity activity) {
        String password = getTrimmedText(editText);
        textInputLayout.setError(null);
        if (password.isEmpty()) {
            textInputLayout.setError(activity.getString(R.string.signup_password_empty_or_length_less_four));
            textInputLayout.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * isSubmitted affects only the UI: when it is false, no error is cleared or shown and focus is
     * not moved, but the result and the stored number are the same. The only rule is a leading 3,
     * so 345 passes while 0345 and an empty field fail, and the length is not checked.
     */
    public boolean validatePhoneNumber(EditText editText, TextInputLayout textInputLayout, Activity activity, boolean isSubmitted) {
        String phone = getTrimmedText(editText);
        if (isSubmitted) textInputLayout.setError(null);
        boolean valid = true;
        if (!phone.startsWith("3")) {
            valid = false;
            if (isSubmitted) {
                textInputLayout.setError(activity.getString(R.string.signup_phone_number_validation));
                textInputLayout.requestFocus();
            }
        }
        // The entered number is stored even when it is invalid
        setPhoneNumber(phone);
        return valid;
    }

    /**
     * Checks first name, then last name, then city, and stops at the first failure, so a call
     * shows at most one error. The city counts as unselected only when the id equals -1, and
     * spinnerCitySelectedId must be non-null. None of the values are stored here.
     */
    public boolean validateNameAndCity(EditText editTextFirstName, TextInputLayout textInputLayoutFirstName, EditText editTextLastName, TextInputLayout textInputLayoutLastName, String spinnerCitySelectedId, TextInputLayout textInputLayoutCity, Activity activity) {
        String firstName = getTrimmedText(editTextFirstName);
        String lastName = getTrimmedText(editTextLastName);

        textInputLayoutFirstName.setError(null);
        textInputLayoutLastName.setError(null);
        textInputLayoutCity.setError(null);

        if (firstName.isEmpty()) {
            textInputLayoutFirstName.setError(activity.getString(R.string.signup_validation_first_name_empty));
            textInputLayoutFirstName.requestFocus();
            return false;
        } else if (lastName.isEmpty()) {
            textInputLayoutLastName.setError(activity.getString(R.string.signup_validation_last_name_empty));
            textInputLayoutLastName.requestFocus();
            return false;
        } else if (spinnerCitySelectedId.equalsIgnoreCase("-1")) {
            // The city error is set without requestFocus, unlike the errors for the name fields.
            textInputLayoutCity.setError(activity.getString(R.string.select_city_empty));
            return false;
        }
        return true;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean validateEmail(EditText editText, TextInputLayout textInputLayout, Activity activity) {
        String email = getTrimmedText(editText);
        textInputLayout.setError(null);
        if (!email.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                textInputLayout.setError(activity.getString(R.string.signup_email_invalid));
                textInputLayout.requestFocus();
                return false;
            }
        } else {
            textInputLayout.setError(activity.getString(R.string.signup_empty_email));

            textInputLayout.requestFocus();
            return false;
        }
        return true;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Empty input and input under four characters fail with different messages. The trimmed length
     * is what counts, so abc and padded " abc " both fail as length 3, and abcd passes.
     */
    public boolean validatePasswordLength(EditText editText, TextInputLayout textInputLayout, Activity activity) {
        String password = getTrimmedText(editText);
        textInputLayout.setError(null);
        if (password.isEmpty()) {
            textInputLayout.setError(activity.getString(R.string.signup_password_empty_or_length_less_four));
            textInputLayout.requestFocus();
            return false;
        } else if (password.length() < 4) {
            textInputLayout.setError(activity.getString(R.string.signup_phone_number_validation_length));
            textInputLayout.requestFocus();
            return false;
        }
        return true;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSelectedCityId() {
        return selectedCityId;
    }

    public void setSelectedCityId(String selectedCityId) {
        this.selectedCityId = selectedCityId;
    }
}
