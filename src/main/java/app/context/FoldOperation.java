/*
 * Two-argument fold steps chosen by kind: kind 0 builds a comma-separated string of elements, and
 * kind 1 merges an element into an accumulated context. Callers pass one of the two shared
 * instances as the Function2 to a fold, starting from a string or a context.
 */
package app.context;

import functions.Function2;
import runtime.Intrinsics;
import runtime.Lambda;

public final class FoldOperation extends Lambda implements Function2 {
    public static final FoldOperation stringFolder = new FoldOperation(2, 0);
    public static final FoldOperation contextCombiner = new FoldOperation(2, 1);
    /**
     * The switch tests only for 0, so any other value selects context merging.
     */
    public final int kind;

    public FoldOperation(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object accumulated, Object next) {
        Element element = (Element) next;
        switch (this.kind) {
            case 0:
                // Joins the elements' string forms with ", "
                String str = (String) accumulated;
                Intrinsics.checkNotNullParameter("acc", str);
                Intrinsics.checkNotNullParameter("element", element);
                // Example: acc "" and element A give "A"; then acc "A" and element B give "A, B".
                return str.length() == 0 ? element.toString() : str + ", " + element;
            default:
                // Adds the element to the context, keeping the EnvironmentElement outermost
                CoroutineContext coroutineContext = (CoroutineContext) accumulated;
                Intrinsics.checkNotNullParameter("acc", coroutineContext);
                Intrinsics.checkNotNullParameter("element", element);
                // Removing the element's key first means a later element replaces an earlier one
                // with the same key instead of appearing twice.
                CoroutineContext minusKey = coroutineContext.minusKey(element.getKey());
                EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.instance;
                // If nothing is left after the removal, the result is the element alone.
                if (minusKey != emptyCoroutineContext) {
                    EnvironmentKey environmentKey = EnvironmentKey.instance;
                    EnvironmentElement environmentElement = (EnvironmentElement) minusKey.get(environmentKey);
                    if (environmentElement == null) {
                        return new CombinedContext(element, minusKey);
                    }
                    // Example: if acc held only the environment element, removing it leaves the
                    // empty instance and the result is CombinedContext(environment, element).
                    minusKey = minusKey.minusKey(environmentKey);
                    if (minusKey == emptyCoroutineContext) {
                        return new CombinedContext(environmentElement, element);
                    }
                    return new CombinedContext(environmentElement, new CombinedContext(element, minusKey));
                }
                return element;
        }
    }
}
