/*
 * A base for context elements that carry a fixed key: fold applies the function once to the
 * accumulator and this element, while minusKey, plus and get hand off to ElementDefaults.
 */
package app.context;

import coroutine.ElementDefaults;
import functions.Function2;

public abstract class AbstractCoroutineContextElement implements Element {
    public final CoroutineKey key;

    public AbstractCoroutineContextElement(CoroutineKey coroutineKey) {
        this.key = coroutineKey;
    }

    @Override
    public final Object fold(Object obj, Function2 function2) {
        // Folding a single element makes exactly one call, so the result is whatever the function
        // returns for (obj, this).
        return function2.invoke(obj, this);
    }

    @Override
    public CoroutineContext minusKey(CoroutineKey coroutineKey) {
        return ElementDefaults.minusKey(this, coroutineKey);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return ElementDefaults.plus(this, coroutineContext);
    }

    @Override
    public final CoroutineKey getKey() {
        return this.key;
    }

    @Override
    public Element get(CoroutineKey coroutineKey) {
        return ElementDefaults.get(this, coroutineKey);
    }
}
