/*
 * Stand-in for the host platform: hands out primary keys, unique within the process.
 */
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000_000L);
    private static final ORM INSTANCE = new ORM();

    public static ORM create() {
        return INSTANCE;
    }

    public long genLongId(String entityName) {
        return NEXT_ID.incrementAndGet();
    }
}
