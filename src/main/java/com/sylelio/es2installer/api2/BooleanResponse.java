/*
 * Reads the body as a Boolean: only "true" in any letter case gives true, while any other text,
 * including null, gives false.
 */
package com.sylelio.es2installer.api2;

public class BooleanResponse extends BaseResponse {


    @Override
    public void parse(String response, int code) {
        super.parse(response, code);
        try {
            this.data = Boolean.parseBoolean(response);
        } catch (Exception e) {
            throw e;
        }
    }

}
