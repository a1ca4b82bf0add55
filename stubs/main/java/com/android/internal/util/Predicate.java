/*
 * STAND-IN for Android's hidden com.android.internal.util.Predicate, which the platform jar the
 * project compiles against (android-all, API 35) no longer holds.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
