/*
 * Connects the eight view fields of a ToolOptionAdapter.PhotoViewHolder to the views of its
 * inflated layouts for Butter Knife, and clears them again. bind looks up each view by ID, casts
 * it to the field's type and stores it. It then returns an unbinder that holds the holder until
 * unbind nulls every field.
 */
package com.drademex.onetouch.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drademex.onetouch.R;

public class ToolOptionAdapter$PhotoViewHolder$$ViewBinder<T extends ToolOptionAdapter.PhotoViewHolder>
    implements ViewBinder<T> {
  /**
   * source is the view tree that is searched. A missing ID makes findRequiredView throw, with the
   * quoted field name in the error message, so one absent view stops the rest from being bound.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_cover, "field 'mImageViewCover'");
    target.mImageViewCover = finder.castView(view, R.id.imageview_cover, "field 'mImageViewCover'");
    view = finder.findRequiredView(source, R.id.imageview_detail, "field 'mImageViewDetail'");
    target.mImageViewDetail = finder.castView(view, R.id.imageview_detail, "field 'mImageViewDetail'");
    view = finder.findRequiredView(source, R.id.layoutCover, "field 'mLayoutCover'");
    target.mLayoutCover = finder.castView(view, R.id.layoutCover, "field 'mLayoutCover'");
    view = finder.findRequiredView(source, R.id.textview_cover, "field 'mTextViewCover'");
    target.mTextViewCover = finder.castView(view, R.id.textview_cover, "field 'mTextViewCover'");
    view = finder.findRequiredView(source, R.id.switchCoverOnOff, "field 'mSwitchCover'");
    target.mSwitchCover = finder.castView(view, R.id.switchCoverOnOff, "field 'mSwitchCover'");
    view = finder.findRequiredView(source, R.id.textview_detail, "field 'mTextViewDetail'");
    target.mTextViewDetail = finder.castView(view, R.id.textview_detail, "field 'mTextViewDetail'");
    view = finder.findRequiredView(source, R.id.switchOnOff, "field 'mSwitch'");
    target.mSwitch = finder.castView(view, R.id.switchOnOff, "field 'mSwitch'");
    view = finder.findRequiredView(source, R.id.textViewSwitchState, "field 'mTextViewSwitchState'");
    target.mTextViewSwitchState = finder.castView(view, R.id.textViewSwitchState, "field 'mTextViewSwitchState'");
    return unbinder;
  }

  /**
   * Kept as a separate overridable step so a subclass can return its own unbinder that clears
   * extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolOptionAdapter.PhotoViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the one-shot check cannot be skipped: a second unbind throws, because target is set
     * to null after the first.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Sets to null the same eight fields that bind filled, so the holder no longer refers to those
     * views.
     */
    protected void unbind(T target) {
      target.mImageViewCover = null;
      target.mImageViewDetail = null;
      target.mLayoutCover = null;
      target.mTextViewCover = null;
      target.mSwitchCover = null;
      target.mTextViewDetail = null;
      target.mSwitch = null;
      target.mTextViewSwitchState = null;
    }
  }
}
