package app.points.coroutines;

import android.content.DialogInterface;

import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.ui.points.PointsFragment;

/**
 * Confirm handler for deleting a point. Kind 0 runs DeletePointTask, and any other kind runs
 * DeleteSharedPointTask. The pressed button is not checked.
 */
public final class PoiConfirmListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final PointsFragment fragment;
	public final Poi poi;
	public PoiConfirmListener(int kind, Poi poi, PointsFragment fragment){
		super();
		this.kind = kind;
		this.fragment = fragment;
		this.poi = poi;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
	case 0: {
                    v3.D_2.m(androidx.lifecycle.L_2.e(fragment), null, new DeletePointTask(fragment, poi, null), 3);
                } break;

	default: {
                    v3.D_2.m(androidx.lifecycle.L_2.e(fragment), null, new DeleteSharedPointTask(fragment, poi, null), 3);
                } break;

		}
	}	
}
