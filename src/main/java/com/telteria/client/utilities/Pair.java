/*
 * Holds two values, fixed at construction, and reads them back through getFirst and getSecond.
 */
package com.telteria.client.utilities;

public class Pair<T, U> {

    private final T first;
    private final U second;

    public Pair(T first, U second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public U getSecond() {
        return second;
    }
}
