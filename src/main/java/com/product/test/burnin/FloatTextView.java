package com.product.test.burnin;

import android.content.Context;
import android.widget.TextView;

/** The text of the floating burn-in status window. */
public class FloatTextView extends TextView {

    public FloatTextView(Context context) {
        super(context);
    }
}
