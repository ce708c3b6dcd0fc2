/*
 * Supplies an RxJava error consumer that forwards each throwable to the shared ErrorLogger.
 */
package com.lornetro.cadrex.data;

import crash.ErrorLogger;

import io.reactivex.rxjava3.functions.Consumer;

public final class DatabaseObserver {
    public static Consumer<Throwable> getErrorSubscriber() {
        return e -> ErrorLogger.getInstance().log(e);
    }
}
