// Stand-in for the FlowingDrawer library's LeftDrawerLayout: a plain left drawer whose second
// child (the menu holder) is shown over the first (the content) when open; written for One Touch
// from its callers, not the library's code.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Child 0 is the content and child 1 the menu holder, laid out at the left edge. The drawer starts
 * closed, with the menu holder gone.
 */
public class LeftDrawerLayout extends FrameLayout {
    private View mMenuHolder;
    private FlowingView mFlowingView;
    private Fragment mMenuFragment;

    public LeftDrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMenuHolder = getChildAt(1);
        mMenuHolder.setVisibility(View.GONE);
    }

    public void setFluidView(FlowingView view) { mFlowingView = view; }

    public void setMenuFragment(Fragment fragment) { mMenuFragment = fragment; }

    /** Opens the drawer when it is closed and closes it when it is open. */
    public void toggle() {
        mMenuHolder.setVisibility(isShownMenu() ? View.GONE : View.VISIBLE);
    }

    public boolean isShownMenu() { return mMenuHolder.getVisibility() == View.VISIBLE; }

    /**
     * Closes at once, whereas the library animates the menu out.
     */
    public void closeDrawer() { mMenuHolder.setVisibility(View.GONE); }
}
