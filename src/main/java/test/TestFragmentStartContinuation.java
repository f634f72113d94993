/*
 * Holds the suspended state of TestFragment.feedFakeUsersAsync as a Kotlin coroutine continuation.
 * The fragment, two objects and two strings are kept across suspension points, and coroutineState
 * records where to continue. invokeSuspend stores the resumed result in continuationResult and
 * re-enters that function with this same object.
 */
package test;

import com.calvivan.xopoz.ui.test.TestFragment;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TestFragmentStartContinuation extends ContinuationImpl {
    public TestFragment savedFragment;
    public Object savedValue;
    public Object savedOtherValue;
    public String savedText;
    public String savedOtherText;
    public Object continuationResult;
    public int coroutineState;
    public final TestFragment fragment;

    public TestFragmentStartContinuation(TestFragment testFragment, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.fragment = testFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        this.continuationResult = $result;
        // sign bit marks the state machine as resumed
        this.coroutineState |= Integer.MIN_VALUE;
        return TestFragment.feedFakeUsersAsync(this.fragment, this);
    }
}
