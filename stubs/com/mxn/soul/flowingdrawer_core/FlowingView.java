// Stand-in for the FlowingDrawer library's FlowingView: paints a plain white background behind the
// drawer menu instead of the library's flowing curve; written for One Touch from its callers, not
// the library's code.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class FlowingView extends View {
    public FlowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }
}
