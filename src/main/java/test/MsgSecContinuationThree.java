/*
 * Holds the suspended state of TestFragment.sendLoopbackRingMessageAsync as a Kotlin coroutine
 * continuation. A fragment, a text and a MsgSec are kept in its saved fields while the call is
 * suspended. invokeSuspend stores the resumed result and passes this object back to that function,
 * which continues from the stored label.
 */
package test;

import com.calvivan.xopoz.model.MsgSec;
import com.calvivan.xopoz.ui.test.TestFragment;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MsgSecContinuationThree extends ContinuationImpl {
    public TestFragment savedFragment;
    public String savedText;
    public MsgSec savedMsgSec;
    public Object result;
    public int label;
    public final TestFragment fragment;

    public MsgSecContinuationThree(TestFragment testFragment, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.fragment = testFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // sign bit marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return TestFragment.sendLoopbackRingMessageAsync(this.fragment, this);
    }
}
