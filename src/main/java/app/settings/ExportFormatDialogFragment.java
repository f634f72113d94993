/*
 * Shows a dialog for choosing an export format and hands the outcome to an ExportFormatListener.
 * onCreateView inflates the layout, checks that every required child view is present and keeps
 * them in a binding object that lives until onDestroyView. onViewCreated preselects exportGpxRadio
 * and attaches ExportDialogClickListener to the cancel and confirm buttons. The listener is found
 * in onAttach, from the parent fragment or else the host context, and is cleared in onDetach. Any
 * cancel, including a tap outside the dialog, is routed to CancelListener.
 */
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

import app.ui.binding.DialogExportFormatBinding;
import app.map.team.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import app.logging.AppLogger;
import ui.CancelListener;
import android.content.Context;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.content.DialogInterface;

public final class ExportFormatDialogFragment extends DialogFragment {
    public static final ExportFormatDialogCompanion Companion = new ExportFormatDialogCompanion();
    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated depends on it having
     * been set just before.
     */
    public DialogExportFormatBinding binding;
    /**
     * Stays null when neither the parent fragment nor the context implements ExportFormatListener.
     */
    public ExportFormatListener listener;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View inflate = layoutInflater.inflate(2131492928, viewGroup, false);
        // i always holds the id being looked up, so the exception below names the first view that
        // is missing. For example, if 2131296420 is found but 2131296588 is not, i is 2131296588
        // when the throw is reached.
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
                    // This radio button must exist, but it is not kept in the binding.
                    if (((RadioButton) AppUtils.findChildViewById(inflate, 2131296901)) != null) {
                        i = 2131296902;
                        RadioButton radioButton = (RadioButton) AppUtils.findChildViewById(inflate, 2131296902);
                        if (radioButton != null) {
                            // The root is cast to LinearLayout, so the layout's root must be a
                            // LinearLayout or this cast throws.
                            this.binding = new DialogExportFormatBinding((LinearLayout) inflate, button, button2, radioGroup, radioButton);
                            LinearLayout linearLayout = (LinearLayout) inflate;
                            Intrinsics.checkNotNullExpressionValue(linearLayout, "getRoot(...)");
                            return linearLayout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed view tree, since the fragment instance can outlive
        // its view.
        this.binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Keeps the detached fragment from holding on to its former host.
        this.listener = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        DialogExportFormatBinding visibilityManager = this.binding;
        Intrinsics.checkNotNull(visibilityManager);
        // The default choice is set again every time the view is created.
        visibilityManager.exportGpxRadio.setChecked(true);
        DialogExportFormatBinding visibilityManager2 = this.binding;
        Intrinsics.checkNotNull(visibilityManager2);
        // One listener class serves both buttons; the 0 and 1 arguments tell them apart.
        visibilityManager2.btnCancel.setOnClickListener(new ExportDialogClickListener(this, 0));
        DialogExportFormatBinding visibilityManager3 = this.binding;
        Intrinsics.checkNotNull(visibilityManager3);
        visibilityManager3.exportConfirmButton.setOnClickListener(new ExportDialogClickListener(this, 1));
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // A tap outside the dialog cancels it, which reaches the cancel listener set on the next
        // line.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new CancelListener(1, this));
        return dialog;
    }

    // DialogFragment puts its own cancel listener on the dialog after onCreateDialog, so a cancel
    // is handed to CancelListener from here.
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        new CancelListener(1, this).onCancel(dialogInterface);
    }

    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The base onAttach runs first, so getParentFragment is valid for the lookup below.
        super.onAttach(context);
        try {
            Fragment parent = getParentFragment();
            ExportFormatListener exportFormatListener;
            // If the parent fragment implements the interface it wins, even when the context does
            // too; if neither does, the listener ends up null.
            ExportFormatListener exportFormatListener2 = parent instanceof ExportFormatListener ? (ExportFormatListener) parent : null;
            // Prefer the parent fragment, fall back to the host context
            if (exportFormatListener2 == null && (context instanceof ExportFormatListener)) {
                exportFormatListener = (ExportFormatListener) context;
            } else {
                exportFormatListener = exportFormatListener2;
            }
            this.listener = exportFormatListener;
        } catch (ClassCastException unused) {
            // The error is only logged, and the listener keeps whatever value it had before.
            AppLogger.logger.error("Parent must implement ExportFormatListener");
        }
    }
}

// The static companion holder (it has no members).
final class ExportFormatDialogCompanion {
}
