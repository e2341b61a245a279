/*
 * Hands out notification ids 1, 2, 3 and so on from a process-wide atomic counter.
 */
package com.zenvenix.mob.news.firebase;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        return counter.incrementAndGet();
    }
}
