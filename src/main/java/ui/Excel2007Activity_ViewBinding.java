/*
 * Connects Excel2007Activity's annotated fields to views found under a source view, and sends
 * clicks on back, sure and cancel to onViewClicked. The constructor looks up each required view by
 * id and casts it to the field's type. It keeps the three clickable views so their listeners can
 * be removed later. unbind clears everything and may run only once, because a second call finds
 * target null and throws.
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

public class Excel2007Activity_ViewBinding<T extends Excel2007Activity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  protected T target;

  private View backView;
  private View sureView;
  private View cancelView;

  @UiThread
  public Excel2007Activity_ViewBinding(final T target, View source) {
    this.target = target;

    target.sheetName = Utils.findRequiredViewAsType(source, R.id.sheetName, "field 'sheetName'", TextView.class);
    View view;
    // The description names both the field and the click method and appears in the exception if
    // the id is not found under source.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", Button.class);
    backView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
    // been handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.sheetSpinner = Utils.findRequiredViewAsType(source, R.id.sheetSpinner, "field 'sheetSpinner'", Spinner.class);
    target.directionSpinner = Utils.findRequiredViewAsType(source, R.id.directionSpinner, "field 'directionSpinner'", Spinner.class);
    target.rowColSpinner = Utils.findRequiredViewAsType(source, R.id.rowColSpinner, "field 'rowColSpinner'", Spinner.class);
    target.dependenciesSpinner = Utils.findRequiredViewAsType(source, R.id.dependenciesSpinner, "field 'dependenciesSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.sure, "field 'sure' and method 'onViewClicked'");
    target.sure = Utils.castView(view, R.id.sure, "field 'sure'", Button.class);
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise dereference the views already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sheetName = null;
    target.back = null;
    target.sheetSpinner = null;
    target.directionSpinner = null;
    target.rowColSpinner = null;
    target.dependenciesSpinner = null;
    target.sure = null;
    target.cancel = null;

    // Each listener is removed before its view reference is dropped, so the buttons stop pointing
    // back to the activity through the anonymous listener.
    backView.setOnClickListener(null);
    backView = null;
    sureView.setOnClickListener(null);
    sureView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
