/*
 * Holds the status code and the parsed data shared by all responses; the base parse records only
 * the code, leaving data for subclasses.
 */
package com.sylelio.es2installer.api2;

public abstract class BaseResponse<T> implements Response<T> {

    private int code;
    protected T data;

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void parse(String response, int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
