// Stand-in for the FloatingView library's FloatingViewManager: shows one view in its own overlay
// window, lets it be dragged, and ends it when dropped on a trash icon; written for One Touch from
// its callers, not the library's code.
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A touch that moves beyond the touch slop drags the view's window; other touches reach the view,
 * so its own click and long-click listeners fire. While dragging, a trash icon shows near the
 * bottom centre; dropping the view on it calls onFinishFloatingView().
 */
public class FloatingViewManager {
    private final Context mContext;
    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    private final int mTouchSlop;
    private int mFixedTrashIcon;
    private int mActionTrashIcon;
    private View mView;
    private ImageView mTrashView;
    private WindowManager.LayoutParams mParams;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedTrashIconImage(int resId) { mFixedTrashIcon = resId; }

    public void setActionTrashIconImage(int resId) { mActionTrashIcon = resId; }

    /**
     * Adds the view at the left edge, options.overMargin from the screen edges, and the hidden
     * trash icon, each in its own window. The listener hears onFloatingViewLoaded once it is shown.
     */
    public void addViewToWindow(View view, Options options) {
        mView = view;
        mParams = newParams(0);
        mParams.x = options.overMargin;
        mParams.y = options.overMargin;
        mWindowManager.addView(view, mParams);

        mTrashView = new ImageView(mContext);
        mTrashView.setImageResource(mFixedTrashIcon);
        mTrashView.setVisibility(View.GONE);
        WindowManager.LayoutParams trashParams = newParams(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        trashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        trashParams.y = options.overMargin * 2;
        mWindowManager.addView(mTrashView, trashParams);

        view.setOnTouchListener(new DragListener());
        view.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFloatingViewLoaded();
            }
        });
    }

    public void makeAllVisible() { mView.setVisibility(View.VISIBLE); }

    public void makeAllInvisible() { mView.setVisibility(View.GONE); }

    public void removeAllViewToWindow() {
        if (mView != null) {
            mWindowManager.removeView(mView);
            mWindowManager.removeView(mTrashView);
            mView = null;
            mTrashView = null;
        }
    }

    private WindowManager.LayoutParams newParams(int extraFlags) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | extraFlags,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /** True when the screen point (x, y) lies within the trash icon. */
    private boolean isOverTrash(float x, float y) {
        int[] location = new int[2];
        mTrashView.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + mTrashView.getWidth()
                && y >= location[1] && y <= location[1] + mTrashView.getHeight();
    }

    private class DragListener implements View.OnTouchListener {
        private float mDownX;
        private float mDownY;
        private int mStartX;
        private int mStartY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = x;
                    mDownY = y;
                    mStartX = mParams.x;
                    mStartY = mParams.y;
                    mDragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                        mDragging = true;
                        // Ends the view's own press, so no click or long click follows the drag.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                        mTrashView.setVisibility(View.VISIBLE);
                    }
                    if (mDragging) {
                        mParams.x = mStartX + Math.round(x - mDownX);
                        mParams.y = mStartY + Math.round(y - mDownY);
                        mWindowManager.updateViewLayout(v, mParams);
                        mTrashView.setImageResource(isOverTrash(x, y) ? mActionTrashIcon : mFixedTrashIcon);
                    }
                    return mDragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mDragging) {
                        return false;
                    }
                    // The view stays where it was dropped; the library by default slides it to the
                    // nearer side edge.
                    mDragging = false;
                    mTrashView.setVisibility(View.GONE);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && isOverTrash(x, y)) {
                        mListener.onFinishFloatingView();
                    }
                    return true;
                default:
                    return mDragging;
            }
        }
    }

    public static class Options {
        public int overMargin;
    }
}
