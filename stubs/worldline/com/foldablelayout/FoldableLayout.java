// Stand-in for the FoldableLayout library: a list row showing a cover view, with a detail view
// below it when unfolded (no 3D fold); written for One Touch from its callers, not the library's
// code.
package worldline.com.foldablelayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Folded shows only the cover; unfolded also shows the detail below it. A tap toggles the two
 * while the layout is enabled.
 */
public class FoldableLayout extends FrameLayout {
    private static final int FOLD_DURATION = 200;
    private View mCover;
    private View mDetail;
    private boolean mFolded = true;

    public FoldableLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled()) {
                    return;
                }
                if (mFolded) {
                    unfoldWithoutAnimation();
                } else {
                    foldWithAnimation();
                }
            }
        });
    }

    /**
     * Inflates the cover, coverHeightDimen high, and the detail, placed right under the cover.
     */
    public void setupViews(int coverLayout, int detailLayout, int coverHeightDimen, Context context) {
        int coverHeight = context.getResources().getDimensionPixelSize(coverHeightDimen);
        LayoutInflater inflater = LayoutInflater.from(context);
        mCover = inflater.inflate(coverLayout, this, false);
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight));
        mDetail = inflater.inflate(detailLayout, this, false);
        ((LayoutParams) mDetail.getLayoutParams()).topMargin = coverHeight;
        addView(mDetail);
        foldWithoutAnimation();
    }

    public boolean isFolded() { return mFolded; }

    /** Fades the detail out, then hides it. */
    public void foldWithAnimation() {
        mFolded = true;
        mDetail.animate().alpha(0f).setDuration(FOLD_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                foldWithoutAnimation();
            }
        });
    }

    public void foldWithoutAnimation() {
        mFolded = true;
        mDetail.animate().cancel();
        mDetail.setVisibility(View.GONE);
        mDetail.setAlpha(1f);
    }

    public void unfoldWithoutAnimation() {
        mFolded = false;
        mDetail.animate().cancel();
        mDetail.setAlpha(1f);
        mDetail.setVisibility(View.VISIBLE);
    }
}
