/*
 * A test on one value, as used by ImmutableTree's path search.
 */
package com.telteria.client.core.utilities;

public interface Predicate<T> {

    boolean evaluate(T object);
}
