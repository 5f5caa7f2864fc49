/*
 * Shows a list of ToolOption entries in a RecyclerView, where each row is a FoldableLayout with a
 * cover face and a detail face. Binding copies the item's name, icon and colour into both faces
 * and sets a switch from the item's state. Flipping that switch saves the new state under the
 * item's preference key through PreferenceHandler and sends a local OPTIONS_STATE_UPDATED
 * broadcast. When a row is recycled, its fold state is stored in mFoldStates by adapter position
 * and restored without animation on the next bind.
 */
package com.drademex.onetouch.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drademex.onetouch.R;
import com.drademex.onetouch.model.ToolOption;
import com.drademex.onetouch.ui.DashBoardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import worldline.com.foldablelayout.FoldableLayout;

public class ToolOptionAdapter extends RecyclerView.Adapter<ToolOptionAdapter.PhotoViewHolder> {

    private Context mContext;
    /**
     * Maps an adapter position to its folded flag; a position with no entry is shown folded.
     */
    private Map<Integer, Boolean> mFoldStates = new HashMap<>();
    private ArrayList<ToolOption> items;
    /**
     * Cover alpha when its option is off (0.3) or on (1.0).
     */
    private float disabledAlpha = 0.3f;
    private float enabledAlpha = 1.0f;


    public ToolOptionAdapter(ArrayList<ToolOption> items, Context context) {
        super();
        this.items = items;
        mContext = context;
    }

    /**
     * Replaces only the list reference; the caller must notify the adapter before rows are
     * redrawn.
     */
    public void setItems(ArrayList<ToolOption> items) {
        this.items = items;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets a new FoldableLayout built the same way.
        return new PhotoViewHolder(new FoldableLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {

        holder.mTextViewCover.setText(items.get(position).getName());
        holder.mImageViewCover.setImageResource(items.get(position).getIcon());
        holder.mLayoutCover.setBackgroundResource(items.get(position).getBackgroundColor());

        holder.mTextViewDetail.setText(items.get(position).getName());
        holder.mImageViewDetail.setImageResource(items.get(position).getIcon());

        // The listener of an earlier bind would store this item's state under that item's key.
        holder.mSwitchCover.setOnCheckedChangeListener(null);
        holder.mSwitchCover.setChecked(items.get(position).isState());
        holder.mLayoutCover.setAlpha(items.get(position).isState() ? enabledAlpha : disabledAlpha);
        holder.mLayoutCover.setEnabled(items.get(position).isState());

        holder.mTextViewSwitchState.setText(items.get(position).isState() ? mContext.getResources().getString(R.string.enabled) : mContext.getResources().getString(R.string.disabled));

        // Stored on the holder so the listener below writes under the key of the item bound now,
        // not a key captured in an earlier bind.
        holder.mStatePreferenceKey = items.get(position).getStatePreferenceKey();

        holder.mSwitchCover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == false) {
                    holder.mLayoutCover.setAlpha(disabledAlpha);
                    holder.mLayoutCover.setEnabled(false);
                } else {
                    holder.mLayoutCover.setAlpha(enabledAlpha);
                    holder.mLayoutCover.setEnabled(true);
                }
                // Saves the switch state as a boolean, so the key must be read back with
                // getPreferenceBoolean.
                PreferenceHandler.setPreference(mContext, holder.mStatePreferenceKey, isChecked);
                holder.mTextViewSwitchState.setText(isChecked ? mContext.getResources().getString(R.string.enabled) : mContext.getResources().getString(R.string.disabled));
                broadcastUpdate();
            }
        });

        if (mFoldStates.containsKey(position)) {
            // The stored values come from autoboxing isFolded(), which yields the Boolean.TRUE or
            // Boolean.FALSE constants, so comparing by reference works here.
            if (mFoldStates.get(position) == Boolean.TRUE) {
                if (!holder.mFoldableLayout.isFolded()) {
                    holder.mFoldableLayout.foldWithoutAnimation();
                }
            } else if (mFoldStates.get(position) == Boolean.FALSE) {
                if (holder.mFoldableLayout.isFolded()) {
                    holder.mFoldableLayout.unfoldWithoutAnimation();
                }
            }
        } else {
            // The first bind of a position starts folded.
            holder.mFoldableLayout.foldWithoutAnimation();
        }

        holder.mFoldableLayout.setEnabled(items.get(position).isEditingEnabled());

        // With editing off, an unfolded row folds with animation, and a row that is already folded
        // also has its switch disabled. With editing on, the switch is re-enabled.
        if (!items.get(position).isEditingEnabled()) {
            if (!holder.mFoldableLayout.isFolded()) {
                holder.mFoldableLayout.foldWithAnimation();
            } else {
                holder.mSwitchCover.setEnabled(false);
            }
        } else {
            holder.mSwitchCover.setEnabled(true);
        }

    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Keeps the row's fold state for its next bind.
        mFoldStates.put(holder.getLayoutPosition(), holder.mFoldableLayout.isFolded());
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers registered in this app
     * process. The intent carries only its action and no data.
     */
    private void broadcastUpdate() {
        Intent resultsIntent = new Intent(DashBoardActivity.OptionsStateReceiver.OPTIONS_STATE_UPDATED);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(resultsIntent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageview_cover)
        protected ImageView mImageViewCover;

        @BindView(R.id.imageview_detail)
        protected ImageView mImageViewDetail;

        @BindView(R.id.layoutCover)
        protected RelativeLayout mLayoutCover;

        @BindView(R.id.textview_cover)
        protected TextView mTextViewCover;

        @BindView(R.id.switchCoverOnOff)
        protected Switch mSwitchCover;

        @BindView(R.id.textview_detail)
        protected TextView mTextViewDetail;

        @BindView(R.id.switchOnOff)
        protected Switch mSwitch;

        @BindView(R.id.textViewSwitchState)
        protected TextView mTextViewSwitchState;

        protected FoldableLayout mFoldableLayout;
        protected String mStatePreferenceKey;

        /**
         * The FoldableLayout is also passed to super as itemView, so it is the row's root view.
         */
        public PhotoViewHolder(FoldableLayout foldableLayout) {
            super(foldableLayout);
            mFoldableLayout = foldableLayout;

            // setupViews must run before ButterKnife.bind, because it inflates the cover and
            // detail layouts whose views bind looks up. In the other order the required lookups
            // would throw.
            foldableLayout.setupViews(R.layout.option_cover, R.layout.option_detail, R.dimen.folding_card_cover_height, itemView.getContext());

            ButterKnife.bind(this, foldableLayout);
        }
    }
}
