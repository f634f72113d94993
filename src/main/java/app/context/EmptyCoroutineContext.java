/*
 * The empty context as one shared instance: folding returns the initial value, lookups find
 * nothing, removing a key changes nothing and adding a context yields that context unchanged.
 */
package app.context;

import java.io.Serializable;

import functions.Function2;
import runtime.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext instance = new EmptyCoroutineContext();

    @Override
    public final Object fold(Object obj, Function2 function2) {
        return obj;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineKey coroutineKey) {
        Intrinsics.checkNotNullParameter("key", coroutineKey);
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter("context", coroutineContext);
        // Empty is the identity for plus: instance.plus(c) returns c itself.
        return coroutineContext;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Element get(CoroutineKey coroutineKey) {
        Intrinsics.checkNotNullParameter("key", coroutineKey);
        return null;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    /**
     * Deserialization returns the shared instance, so identity checks against instance still hold
     * for deserialized copies.
     */
    private Object readResolve() {
        return instance;
    }
}
