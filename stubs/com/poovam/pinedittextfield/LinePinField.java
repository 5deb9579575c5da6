// Stand-in for PinEditTextField's LinePinField (com.github.poovamraj:PinEditTextField, JitPack only):
// the PinField stand-in, declared in layouts as com.poovam.pinedittextfield.LinePinField.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;

public class LinePinField extends PinField {

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
