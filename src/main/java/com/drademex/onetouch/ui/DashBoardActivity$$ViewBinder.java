/*
 * Butter Knife uses this class to fill DashBoardActivity's mRecyclerView. bind looks up the
 * tool-options RecyclerView by id, requires it to exist and casts it into the field. It returns an
 * InnerUnbinder that holds the target until unbind clears the field; a second unbind throws
 * because the target is already null.
 */
package com.drademex.onetouch.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drademex.onetouch.R;

public class DashBoardActivity$$ViewBinder<T extends com.drademex.onetouch.ui.DashBoardActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails at bind time with this description when the layout lacks the id,
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.recycler_view_tool_options, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view_tool_options, "field 'mRecyclerView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.drademex.onetouch.ui.DashBoardActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;
    }
  }
}
