// Stand-in for the platform's distributed id service: snowflake-style unique, increasing long ids of this process.
package com.zalmevel.common.distribution.genid;

public class IdGenerator {

    /** 2020-01-01T00:00:00Z */
    private static final long EPOCH = 1577836800000L;
    private static final long NODE = (Long.getLong("idgen.node", 1L) & 0x3FF) << 12;

    private static long lastMillis = -1L;
    private static long sequence = 0L;

    private IdGenerator() {
    }

    public static synchronized long generate() {
        long now = System.currentTimeMillis();
        if (now < lastMillis) {
            now = lastMillis;
        }
        if (now == lastMillis) {
            sequence = (sequence + 1) & 0xFFF;
            if (sequence == 0) {
                now = lastMillis + 1;
            }
        } else {
            sequence = 0;
        }
        lastMillis = now;
        return ((now - EPOCH) << 22) | NODE | sequence;
    }

    /** A unique id of at most 16 digits (the low digits of a generated id). */
    public static long generate16() {
        return generate() % 10_000_000_000_000_000L;
    }

    /** count unique ids, increasing. */
    public static long[] generateRangeId(int count) {
        long[] ids = new long[Math.max(0, count)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = generate();
        }
        return ids;
    }
}
