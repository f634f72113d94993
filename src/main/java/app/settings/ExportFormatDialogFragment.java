package app.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.export.VisibilityManager;
import app.map.team.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;
import ui.CancelListener;

/**
 * Dialog for choosing an export format. The result goes to the listener resolved in z.
 */
public final class ExportFormatDialogFragment extends androidx.fragment.app.o_2 {
    public static final ExportFormatDialogCompanion Companion = new ExportFormatDialogCompanion();
    public VisibilityManager binding;
    public ExportFormatListener listener;

    @Override
    public final View C(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(2131492928, viewGroup, false);
        // i always holds the ID checked last, so the exception names the first missing view.
        int i = 2131296420;
        Button button = (Button) AppUtils.findChildViewById(inflate, 2131296420);
        if (button != null) {
            i = 2131296588;
            Button button2 = (Button) AppUtils.findChildViewById(inflate, 2131296588);
            if (button2 != null) {
                i = 2131296609;
                RadioGroup radioGroup = (RadioGroup) AppUtils.findChildViewById(inflate, 2131296609);
                if (radioGroup != null) {
                    i = 2131296901;
                    // This button must exist but is not kept in the binding.
                    if (((RadioButton) AppUtils.findChildViewById(inflate, 2131296901)) != null) {
                        i = 2131296902;
                        RadioButton radioButton = (RadioButton) AppUtils.findChildViewById(inflate, 2131296902);
                        if (radioButton != null) {
                            this.binding = new VisibilityManager((LinearLayout) inflate, button, button2, radioGroup, radioButton);
                            LinearLayout linearLayout = (LinearLayout) inflate;
                            Intrinsics.checkNotNullExpressionValue(linearLayout, "getRoot(...)");
                            return linearLayout;
                        }
                    }
                }
            }
        }
        // Reached only when a required child view is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void E() {
        super.E();
        // P needs a non-null binding, so it only works between C and this point.
        this.binding = null;
    }

    @Override
    public final void F() {
        super.F();
        // Cleared here and resolved again in z on the next attach.
        this.listener = null;
    }

    @Override
    public final void P(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        VisibilityManager visibilityManager = this.binding;
        Intrinsics.checkNotNull(visibilityManager);
        ((RadioButton) visibilityManager.cachedVizSet).setChecked(true);
        VisibilityManager visibilityManager2 = this.binding;
        Intrinsics.checkNotNull(visibilityManager2);
        ((Button) visibilityManager2.lock).setOnClickListener(new ExportDialogClickListener(this, 0));
        VisibilityManager visibilityManager3 = this.binding;
        Intrinsics.checkNotNull(visibilityManager3);
        ((Button) visibilityManager3.primary).setOnClickListener(new ExportDialogClickListener(this, 1));
    }

    @Override
    public final Dialog e0(Bundle bundle) {
        Dialog dialog = super.e0(bundle);
        // Touching outside cancels the dialog, and the cancel is handled by the listener set
        // below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new CancelListener(1, this));
        return dialog;
    }

    @Override
    public final void z(androidx.fragment.app.y_2 context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.z(context);
        try {
            androidx.fragment.app.v_2 parent = this.y;
            ExportFormatListener exportFormatListener;
            ExportFormatListener exportFormatListener2 = parent instanceof ExportFormatListener ? (ExportFormatListener) parent : null;
            // Prefer the parent fragment, fall back to the host context
            if (exportFormatListener2 == null && (context instanceof ExportFormatListener)) {
                exportFormatListener = (ExportFormatListener) context;
            } else {
                exportFormatListener = exportFormatListener2;
            }
            this.listener = exportFormatListener;
        } catch (ClassCastException unused) {
            AppLogger.logger.error("Parent must implement ExportFormatListener");
        }
    }
}
