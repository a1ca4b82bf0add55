/*
 * A callback that takes one value and returns nothing.
 */
package com.fenravio.ui.util;

public interface Consumer<T> {
    void accept(T t);
}
