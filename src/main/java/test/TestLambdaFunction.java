/*
 * One Function1 class serves three lambdas, chosen by mode. Mode 0 sets flag c on a JsonBuilder
 * and returns Unit. Mode 1 tests whether a device's secId starts with the test prefix. Any other
 * mode returns the first character of a string, uppercased.
 */
package test;

import com.calvivan.xopoz.model.Device;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.JsonBuilder;
import text.StringReplacer;
import text.TextUtils2;

public final class TestLambdaFunction implements Function1 {
    public final int mode;

    public TestLambdaFunction(int i) {
        this.mode = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p0) {
        switch (this.mode) {
            case 0:
                JsonBuilder Json = (JsonBuilder) p0;
                Json.c = true;
                return Unit.INSTANCE;
            case 1:
                Device dev = (Device) p0;
                String secId = dev.getSecId();
                // A device with a null secId yields false without calling startsWith.
                return Boolean.valueOf(secId != null && StringReplacer.startsWith(secId, "test_devSecId_", false));
            default:
                String word = (String) p0;
                // Locale.ROOT makes the uppercasing independent of the device's language settings.
                String upperCase = TextUtils2.takeFirst(1, word).toUpperCase(Locale.ROOT);
                return upperCase;
        }
    }
}
