package com.product.test.thirdparty;

import android.content.Context;
import android.widget.TextView;

/** The text of the floating temperature window. */
public class FloatTextView extends TextView {

    public FloatTextView(Context context) {
        super(context);
    }
}
