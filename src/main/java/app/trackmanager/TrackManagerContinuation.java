/*
 * Holds the suspended state of showExportDialog between resumptions. When resumed, it stores the
 * result, sets the top bit of label and calls showExportDialog again with itself.
 */
package app.trackmanager;

import java.util.List;

public final class TrackManagerContinuation extends e3.c_2 {
   public TrackManagerFragment L$0;
   public List L$1;
   public int label;
   public Object result;
   public final TrackManagerFragment this$0;

   public TrackManagerContinuation(TrackManagerFragment fragment, e3.c_2 completion) {
      super(completion);
      this.this$0 = fragment;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return TrackManagerFragment.showExportDialog(this.this$0, this);
   }
}
