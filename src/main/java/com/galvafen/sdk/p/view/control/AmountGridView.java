package com.galvafen.sdk.p.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of pay amounts (xy_fragment_pay_layout2).
 */
public class AmountGridView extends GridView {

    public AmountGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the items after the adapter's selection changed. */
    public void refreshSelection() {
        invalidateViews();
    }
}
