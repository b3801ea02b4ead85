/*
 * Hands out sequential Long IDs starting at 1 from the one shared instance returned by
 * getInstance.
 */
package com.landeno.push.jabberd.utils;

/**
 *@description 消息id生成类
 */
public final class UniIdGenerator {

    private static final Long floor = 1L;
    private static final Long ceiling = Long.MAX_VALUE;

    private static UniIdGenerator generator = new UniIdGenerator(floor);
    private Long id;

    /**
     * A start point of zero or below is replaced by the floor of 1.
     */
    private UniIdGenerator(Long startPoint) {
        if (startPoint <= 0) {
            this.id = floor;
        } else {
            this.id = startPoint;
        }
    }

    /**
     * Synchronized, and returns the value before incrementing, so calls yield 1, 2, 3 in turn.
     */
    public synchronized Long getNextId() {
        Long returnId = id;

        id++;
        if (id > ceiling) {
            id = floor;
        }

        return returnId;
    }

    public static UniIdGenerator getInstance() {
        return UniIdGenerator.generator;
    }
}
