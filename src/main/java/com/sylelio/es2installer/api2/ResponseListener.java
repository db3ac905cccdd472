/*
 * Receives either a parsed Response or only a status code.
 */
package com.sylelio.es2installer.api2;

public interface ResponseListener<T> {

    void onResponse(Response<T> response);

    void onCode(int code);
}
