package com.product.test.testcase;

import android.content.Context;
import android.view.View;

/** View that shows where the pointers touch; AutotouchTa630nTest only declares one. */
public class PointerLocationView extends View {

    public PointerLocationView(Context context) {
        super(context);
    }
}
