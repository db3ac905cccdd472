/*
 * Contract for a reply parsed from its raw body and status code.
 */
package com.sylelio.es2installer.api2;

public interface Response<T> {

    void parse(String response, int code);

    void setCode(int code);

    int getCode();

    T getData();

}
