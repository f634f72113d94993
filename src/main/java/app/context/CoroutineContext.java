/*
 * A keyed context that can be folded, looked up by key, combined, or stripped of a key.
 */
package app.context;

import functions.Function2;

public interface CoroutineContext {
    Object fold(Object obj, Function2 function2);

    CoroutineContext minusKey(CoroutineKey coroutineKey);

    CoroutineContext plus(CoroutineContext coroutineContext);

    Element get(CoroutineKey coroutineKey);
}
