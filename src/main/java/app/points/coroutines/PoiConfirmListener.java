/*
 * Handles the confirm button of a point-delete dialog. It launches the delete in the fragment's
 * lifecycle scope, so the work is cancelled if the fragment is destroyed.
 */
package app.points.coroutines;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import android.content.DialogInterface;

import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.ui.points.PointsFragment;

public final class PoiConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * 0 selects DeletePointTask; every other value selects DeleteSharedPointTask, so an unexpected
	 * kind runs the shared-point task.
	 */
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
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeletePointTask(fragment, poi, null));
                } break;

	default: {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteSharedPointTask(fragment, poi, null));
                } break;

		}
	}	
}
