/*
 * Contract for an object that fills and manages menu views for a MenuBuilder. It covers setup,
 * saving and restoring state, expanding and collapsing item action views, submenu selection and
 * closing menus.
 */
package popup;

import android.content.Context;
import android.os.Parcelable;

public interface MenuPresenter {
    int getId();

    void init(Context context, MenuBuilder menuBuilder);

    boolean flagActionItems();

    Parcelable onSaveInstanceState();

    boolean expandItemActionView(MenuItemImpl menuItemImpl);

    void onRestoreInstanceState(Parcelable parcelable);

    boolean collapseItemActionView(MenuItemImpl menuItemImpl);

    void setCallback(MenuCallback menuCallback);

    void updateMenuView(boolean cleared);

    boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder);

    void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing);
}
