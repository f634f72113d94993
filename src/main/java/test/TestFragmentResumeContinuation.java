/*
 * Holds the suspended state of TestFragment.truncateLocalMsgSecAsync as a Kotlin coroutine
 * continuation. The saved fields keep the fragment and a long value between suspension points.
 * invokeSuspend stores the resumed result and re-enters that function with this object, which
 * continues from the stored label.
 */
package test;

import com.calvivan.xopoz.ui.test.TestFragment;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TestFragmentResumeContinuation extends ContinuationImpl {
    public TestFragment savedFragment;
    public long savedLongValue;
    public Object result;
    public int label;
    public final TestFragment fragment;

    public TestFragmentResumeContinuation(TestFragment testFragment, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.fragment = testFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // sign bit marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return TestFragment.truncateLocalMsgSecAsync(this.fragment, this);
    }
}
