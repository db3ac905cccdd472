/*
 * Keeps the raw body unchanged as data, together with the status code.
 */
package com.sylelio.es2installer.api2;

public class StringResponse extends BaseResponse<String> {

    @Override
    public void parse(String response, int code) {
        super.parse(response, code);
        data = response;
    }


}
