/*
 * Creates and shows a popup menu for an anchor view. The popup is built on first need, in one of
 * two forms chosen by the display's real size, and copies the helper's menu, anchor, callback,
 * overlap and gravity at that moment. dismiss drops the popup so the next show builds a new one
 * with the current settings.
 */
package popup;

import views.ViewCompat;
import views.ViewRegistry;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.WeakHashMap;

public class MenuPopupHelper {
    public final Context context;
    public final MenuBuilder menu;
    public final boolean showOverflow;
    public final int popupStyle;
    public View anchorView;
    public boolean overlapAnchor;
    /**
     * Default gravity used for the popup and for working out horizontal offsets.
     */
    public int gravity = 8388611;
    public MenuCallback callback;
    public MenuPopup popup;
    public PopupDismissListener dismissListener;
    /**
     * Passed to every popup this helper creates, as the popup's dismiss listener.
     */
    public final PopupDismissListener internalDismissListener = new PopupDismissListener(this);

    public MenuPopupHelper(
            int popupStyle, Context context, View anchorView, MenuBuilder menu, boolean showOverflow) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.showOverflow = showOverflow;
        this.popupStyle = popupStyle;
    }

    public final MenuPopup getPopup() {
        // Settings are read into the popup only here; changing gravity or anchorView on a live
        // popup has no effect until it is dropped and rebuilt.
        if (popup == null) {
            Context c = context;
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point realSize = new Point();
            DisplayUtils.getRealSize(display, realSize);
            // A display whose shorter real side reaches the dimension resource gets
            // CascadingMenuPopup. Anything smaller gets StandardMenuPopup.
            boolean isTablet = Math.min(realSize.x, realSize.y) >= c.getResources()
                    .getDimensionPixelSize(2131099670);
            MenuPopup createPopup;
            if (!isTablet) {
                // The standard popup's constructor gets no menu; setMenu below supplies it for
                // both kinds.
                createPopup = new StandardMenuPopup(context, anchorView, popupStyle, showOverflow);
            } else {
                createPopup = new CascadingMenuPopup(popupStyle, context, anchorView, menu, showOverflow);
            }
            MenuPopup createPopup2 = createPopup;
            createPopup2.setMenu(menu);
            createPopup2.setOnDismissListener(internalDismissListener);
            createPopup2.setAnchorView(anchorView);
            createPopup2.setCallback(callback);
            createPopup2.setOverlapAnchor(overlapAnchor);
            createPopup2.setGravity(gravity);
            popup = createPopup2;
        }
        return popup;
    }

    public final boolean isShowing() {
        ShowableMenu showableMenu = popup;
        // False whenever no popup has been built or the last one was dropped by dismiss.
        return showableMenu != null && showableMenu.isShowing();
    }

    public void dismiss() {
        // Drops the cached popup, then notifies the external listener if one is set.
        popup = null;
        PopupDismissListener popupDismissListener = dismissListener;
        if (popupDismissListener != null) {
            popupDismissListener.onDismiss();
        }
    }

    /**
     * The y-offset flag is always passed on. The x and y offsets and the epicenter are set only
     * when hasXOffset is true; otherwise the popup keeps its own placement.
     */
    public final void show(int xOffset, int yOffset, boolean hasXOffset, boolean hasYOffset) {
        MenuPopup popup = getPopup();
        popup.setHasYOffset(hasYOffset);
        if (hasXOffset) {
            WeakHashMap viewMap = ViewRegistry.viewMap;
            int absoluteGravity = Gravity.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(anchorView));
            // When the low three bits of the absolute gravity equal 5, the anchor width is taken
            // off the x offset. For example, 0 with a 200 px anchor becomes -200.
            if ((absoluteGravity & 7) == 5) {
                xOffset -= anchorView.getWidth();
            }
            popup.setHorizontalOffset(xOffset);
            popup.setVerticalOffset(yOffset);
            // Half of 48 dp in pixels: at density 2.0 this is 48, so the epicenter is the 96 px
            // square centred on the offsets.
            int tmp = (int)(48.0f * context.getResources().getDisplayMetrics().density / 2.0f);
            popup.epicenter = new Rect(xOffset - tmp, yOffset - tmp, xOffset + tmp, yOffset + tmp);
        }
        popup.show();
    }
}
