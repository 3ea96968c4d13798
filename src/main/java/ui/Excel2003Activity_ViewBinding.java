/*
 * Connects Excel2003Activity's view fields and click handler to a view tree and disconnects them
 * again on unbind. The constructor finds each required view by ID, casts it, writes it into the
 * activity's package-visible fields and attaches the click listeners; the views that carry
 * listeners are kept so that unbind can detach them. unbind may run only once: it clears every
 * field and listener and then drops the target, so a second call throws.
 */
package ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handset.GPLabelPro.R;

/**
 * Binds Excel2003Activity's annotated fields to views and routes back, sure and cancel to
 * onViewClicked, which switches on the view ID.
 */
public class Excel2003Activity_ViewBinding<T extends Excel2003Activity> implements Unbinder {
  /**
   * Set in the constructor and cleared last in unbind; a null target marks the binding as already
   * released.
   */
  protected T target;

  private View viewSure;

  private View viewCancel;

  private View viewBack;

  @UiThread
  public Excel2003Activity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the ID is missing from source or the view has another type;
    // the string names the field in the resulting error message.
    target.sheetName = Utils.findRequiredViewAsType(source, R.id.sheetName, "field 'sheetName'", TextView.class);
    target.sheetSpinner = Utils.findRequiredViewAsType(source, R.id.sheetSpinner, "field 'sheetSpinner'", Spinner.class);
    target.directionSpinner = Utils.findRequiredViewAsType(source, R.id.directionSpinner, "field 'directionSpinner'", Spinner.class);
    target.rowColSpinner = Utils.findRequiredViewAsType(source, R.id.rowColSpinner, "field 'rowColSpinner'", Spinner.class);
    target.dependenciesSpinner = Utils.findRequiredViewAsType(source, R.id.dependenciesSpinner, "field 'dependenciesSpinner'", Spinner.class);
    // Back has no field, so only the view itself is kept, so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a fast
    // double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure, "field 'sure' and method 'onViewClicked'");
    target.sure = Utils.castView(view, R.id.sure, "field 'sure'", Button.class);
    viewSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would find the target already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sheetName = null;
    target.sheetSpinner = null;
    target.directionSpinner = null;
    target.rowColSpinner = null;
    target.dependenciesSpinner = null;
    target.sure = null;
    target.cancel = null;

    // The listeners are removed so that these views no longer refer back to the activity through
    // them.
    viewSure.setOnClickListener(null);
    viewSure = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
