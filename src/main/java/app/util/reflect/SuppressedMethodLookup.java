package app.util.reflect;

import java.lang.reflect.Method;

import m3.h_2;

/**
 * Resolves {@link Throwable#addSuppressed(Throwable)} reflectively; the field stays {@code null} when
 * no matching method exists.
 */
public abstract class SuppressedMethodLookup {

    public static final Method addSuppressedMethod;

    static {
        // Public methods of Throwable, inherited ones included; the scan keeps the first
        // addSuppressed that passes both checks and stops there.
        Method[] methods = Throwable.class.getMethods();
        h_2.b(methods);
        int length = methods.length;
        Method found = null;
        for (int i = 0; i < length; i++) {
            Method method = methods[i];
            if (h_2.a(method.getName(), "addSuppressed")) {
                Class[] parameterTypes = method.getParameterTypes();
                h_2.d("getParameterTypes(...)", parameterTypes);
                Class parameterType = null;
                // Only a single-parameter overload supplies a type to check; overloads with any
                // other arity are tested against null.
                if (parameterTypes.length == 1) {
                    parameterType = parameterTypes[0];
                }
                if (h_2.a(parameterType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
        }
        // Assigned once after the scan, so the final field holds either the first match or null.
        addSuppressedMethod = found;
        // getSuppressed is looked up as well, but the result is not kept.
        for (Method candidate : methods) {
            if (h_2.a(candidate.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
