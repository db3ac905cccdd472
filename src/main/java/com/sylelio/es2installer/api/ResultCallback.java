/*
 * Callback that receives either a successful typed result or an error.
 */
package com.sylelio.es2installer.api;

public interface ResultCallback<T> {
    void onSuccess(T response);

    void onError(Throwable error);
}
