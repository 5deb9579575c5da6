package app.api.callback;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that hands the field's whole text to one StringListener after every change, so a
 * caller can react with a single lambda.
 */
public class TextWatcherAdapter implements TextWatcher {

    private final StringListener listener;

    public TextWatcherAdapter(StringListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        listener.onResult(editable.toString());
    }
}
