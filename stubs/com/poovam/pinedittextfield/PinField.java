// Stand-in for PinEditTextField's PinField (com.github.poovamraj:PinEditTextField, JitPack only): an
// EditText for a code of app:noOfFields digits (4 unless set) that calls its OnTextCompleteListener
// once that many are typed.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Unlike the library's PinField, which draws its own line or box for each digit, this stub shows a
 * plain edit text that only limits the text to noOfFields characters.
 */
public class PinField extends AppCompatEditText {
    private static final int DEFAULT_NO_OF_FIELDS = 4;

    private final int noOfFields;
    private OnTextCompleteListener onTextCompleteListener;

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinField);
        noOfFields = a.getInt(R.styleable.PinField_noOfFields, DEFAULT_NO_OF_FIELDS);
        a.recycle();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(noOfFields)});
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == noOfFields && onTextCompleteListener != null
                        && onTextCompleteListener.onTextComplete(s.toString())) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            }
        });
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.onTextCompleteListener = listener;
    }

    public interface OnTextCompleteListener {
        /**
         * Called when all fields are filled.
         * @return true to close the keyboard, false to keep it open
         */
        boolean onTextComplete(String enteredText);
    }
}
