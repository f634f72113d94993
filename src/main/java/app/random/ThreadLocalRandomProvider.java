/*
 * Supplies random values from the calling thread's ThreadLocalRandom.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends o3.a_2 {
    @Override
    public final long e() {
        // nextLong(origin, bound) draws from origin inclusive up to bound exclusive.
        return ThreadLocalRandom.current().nextLong(506381209866536711L, 1152921504606846975L);
    }

    @Override
    public final Random f() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        m3.h_2.d("current(...)", current);
        return current;
    }
}
