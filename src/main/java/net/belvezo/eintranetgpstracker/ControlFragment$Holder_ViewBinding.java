/*
 * ButterKnife binder for ControlFragment.Holder. The constructor looks up the status dot, the
 * label, the root and the three buttons in the inflated layout, then routes the button clicks to
 * the holder's handlers. unbind reverses every assignment and listener so the holder no longer
 * references the views. It must run at most once per binder.
 */
package net.belvezo.eintranetgpstracker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ControlFragment$Holder_ViewBinding<T extends ControlFragment.Holder> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  protected T target;

  private View startView;

  private View stopView;

  private View settingsView;

  @UiThread
  public ControlFragment$Holder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with a message naming the field or method when the id is absent
    // from the layout, so a layout change surfaces at bind time rather than as a later null.
    target.statusPoint = Utils.findRequiredView(source, R.id.state_point, "field 'statusPoint'");
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.state_label, "field 'statusLabel'", TextView.class);
    target.root = Utils.findRequiredView(source, R.id.control_root, "field 'root'");
    view = Utils.findRequiredView(source, R.id.start, "method 'onStartClicked'");
    startView = view;
    // The debouncing listener collapses rapid repeat taps into one call, so a double tap on start
    // does not launch two start requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop, "method 'onStopClicked'");
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'onSettingsClicked'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
  }

  /**
   * Subclasses overriding this must call super so the holder fields and click listeners are still
   * released.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusPoint = null;
    target.statusLabel = null;
    target.root = null;

    // The listeners are removed before the view references are dropped; otherwise the views would
    // keep the anonymous listeners, and through them the target, alive.
    startView.setOnClickListener(null);
    startView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;

    this.target = null;
  }
}
