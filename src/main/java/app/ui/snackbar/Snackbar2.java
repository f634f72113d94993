/*
 * Builds and shows a message bar. make climbs from a view to choose a parent, inflates one of two
 * content layouts depending on two theme attributes, and sets the text and duration. show turns
 * the stored duration into an accessibility-aware timeout and registers the bar's callback with
 * the shared VisibilityManager under its lock.
 */
package app.ui.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.export.VisibilityManager;

import com.google.android.material.snackbar.SnackbarContentLayout;

import app.ui.snackbar.i_2;

public final class Snackbar2 extends i_2 {
  public static final int[] STYLE_ATTRS = {2130904046, 2130904048};

  public final AccessibilityManager accessibilityManager;
  public boolean hasAction;

  public Snackbar2(
      Context context,
      ViewGroup parent,
      SnackbarContentLayout content,
      SnackbarContentLayout contentViewCallback) {
    super(context, parent, content, contentViewCallback);
    accessibilityManager =
            (AccessibilityManager) parent.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
  }

  public static Snackbar2 make(View view, String text, int duration) {
    ViewGroup parent = null;
    View current = view;
    // The climb stops at the first CoordinatorLayout or at the FrameLayout with the content id.
    // Any other FrameLayout is only remembered, so when neither is found the outermost FrameLayout
    // reached is used.
    while (current != null) {
      if (current instanceof CoordinatorLayout) {
        parent = (ViewGroup) current;
        break;
      }

      if (current instanceof FrameLayout) {
        if (current.getId() == android.R.id.content) {
          parent = (ViewGroup) current;
          break;
        } else {
          parent = (ViewGroup) current;
        }
      }

      if (current != null) {
        ViewParent vp = current.getParent();
        // A parent that is not a View, as at the top of the hierarchy, ends the climb.
        current = (vp instanceof View) ? (View) vp : null;
      }
    }
    if (parent == null) {
      throw new IllegalArgumentException(
          "No suitable parent found from the given view. Please provide a valid view.");
    }
    final Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    TypedArray a = context.obtainStyledAttributes(STYLE_ATTRS);
    // Both ids default to -1. If the theme lacks either attribute, the other layout is inflated.
    int snackbarStyleRes = a.getResourceId(0, -1);
    int snackbarButtonStyleRes = a.getResourceId(1, -1);
    a.recycle();
    SnackbarContentLayout content =
        (SnackbarContentLayout)
            inflater.inflate(
                snackbarStyleRes == -1 || snackbarButtonStyleRes == -1
                    ? 2131492902
                    : 2131493007,
                parent,
                false);
    Snackbar2 snackbar = new Snackbar2(context, parent, content, content);
    ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText(text);
    snackbar.k = duration;
    return snackbar;
  }

  public final void show() {
    VisibilityManager globalManager = VisibilityManager.getInstance();

    int duration;
    // A value of -2 passes through unchanged. From Android Q, the system may lengthen the timeout,
    // and controls are counted only when hasAction is set. Before Q, a bar with an action under
    // touch exploration gets -2 instead of k.
    if (k == -2) {
      duration = -2;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      int flags = AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT;
      if (hasAction) {
        flags |= AccessibilityManager.FLAG_CONTENT_CONTROLS;
      }
      duration = accessibilityManager.getRecommendedTimeoutMillis(k, flags);
    } else if (!hasAction || !accessibilityManager.isTouchExplorationEnabled()) {
      duration = k;
    } else {
      duration = -2;
    }

    Callback callback = this.t;

    // All checks and updates below run under globalManager.primary, so they cannot interleave with
    // another bar's show.
    synchronized (globalManager.primary) {
      // If this bar's callback is already current, only its duration changes. Its pending handler
      // messages are removed and a fresh schedule is made.
      if (globalManager.isCurrentCallback(callback)) {
        SaveServerListener current = (SaveServerListener) globalManager.helper;
        current.duration = duration;
        ((Handler) globalManager.lock).removeCallbacksAndMessages(current);
        globalManager.scheduleCallback((SaveServerListener) globalManager.helper);
        return;
      } else if (globalManager.cachedVizSet != null
          && ((SaveServerListener) globalManager.cachedVizSet).callback.get() == callback) {
        ((SaveServerListener) globalManager.cachedVizSet).duration = duration;
      } else {
        globalManager.cachedVizSet = new SaveServerListener(duration, callback);
      }
      // When another record is active and dispatchMessage returns true, the pending record waits.
      // Otherwise helper is cleared and the pending record is flushed.
      if (globalManager.helper != null
          && globalManager.dispatchMessage(
          (SaveServerListener) globalManager.helper, 4)) {
        return;
      }

      globalManager.helper = null;
      globalManager.flushPendingCallback();
    }
  }
}
