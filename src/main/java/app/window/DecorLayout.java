/*
 * Content root for a window that routes input through a PowerModeController. Key events go to the
 * controller first, and a press outside the view's bounds closes the controller's first panel.
 * Background resources are loaded through ToastPresenter.
 */
package app.window;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import app.export.ToastPresenter;
import app.theme.ThemedContext;

/* Top-level window decor view. */
public final class DecorLayout extends ContentFrameLayout {
  public final PowerModeController controller;

  public DecorLayout(PowerModeController controller, ThemedContext context) {
    super(context, null);
    this.controller = controller;
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    // Falls back to normal dispatch only when the controller does not handle the key.
    return controller.handleKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getAction() == 0) {
      int x20 = (int) event.getX();
      int y20 = (int) event.getY();
      // A touch down just outside the view closes the first panel
      if (x20 < -5 || y20 < -5 || x20 > (getWidth() + 5) || y20 > (getHeight() + 5)) {
        controller.closePanel(controller.getPanelState(0), true);
        // Returning true intercepts the gesture, so child views never receive it.
        return true;
      }
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public final void setBackgroundResource(int resId) {
    // Loads the drawable through the helper and sets it directly, instead of the default resource
    // lookup.
    Drawable d = ToastPresenter.loadDrawable(getContext(), resId);
    setBackgroundDrawable(d);
  }
}
