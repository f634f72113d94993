/*
 * Adapts AlertDialog2 to the KeyEventCallback interface: it passes each key event to the dialog's
 * dispatchKeyEvent and returns whether the dialog handled it.
 */
package app.window;

import android.view.KeyEvent;

import app.input.KeyEventCallback;

/* Key event forwarder interface implementation. */
public final class KeyEventForwarder implements KeyEventCallback {
  public final AlertDialog2 owner;

  public KeyEventForwarder(AlertDialog2 owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onKeyEvent(KeyEvent event) {
    return owner.dispatchKeyEvent(event);
  }
}
