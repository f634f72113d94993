/*
 * Mutable record for one window panel: its feature ID, context, views, menu and saved menu state,
 * placement, and open, prepared, handled and selected flags. It has no logic of its own; callers
 * read and update the fields directly.
 */
package app.window;

import android.os.Bundle;
import android.view.View;

import app.theme.ThemedContext;

import popup.MenuBuilder;
import popup.MenuView;

/* Panel state holder. */
public final class PanelState {
  public View createdPanelView;
  public View shownPanelView;
  public ThemedContext context;
  public DecorLayout decorView;
  public int featureId;
  public Bundle frozenMenuState;
  public int windowAnimations;
  public boolean isPrepared;
  public int gravity;
  public boolean isHandled;
  public boolean isOpen;
  public MenuView menuView;
  public MenuBuilder menu;
  public boolean refreshMenuContent;
  public boolean isSelected;
  public int softInputMode;
}
