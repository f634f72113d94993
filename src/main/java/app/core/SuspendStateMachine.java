package app.core;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for owner.execute; each resume re-enters execute with this same object.
 */
public final class SuspendStateMachine extends ContinuationImpl {
    public long savedLong;
    public Object result;
    public int state;
    public final ObservePoints owner;

    public SuspendStateMachine(final ObservePoints owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Stored first so execute can read the resumed value.
        this.result = result;
        // sets the top bit of the state before calling back into the owner
        state |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
