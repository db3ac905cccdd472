package com.sylelio.es2installer.api2;

// Placeholder for empty responses: parsing only records the code,
// and any attempt to read the data throws at runtime.

public class PlaceholderResponse extends BaseResponse {
    @Override
    public void parse(String response, int code) {
        // Passes null in place of the body, so nothing from the response is kept.
        super.parse(null, code);
    }

    @Override
    public Object getData() {
        throwNoSuchMethod();
        return null; // should never get here
    }

    /**
     * Returns Void so it can be used as an expression, but it always throws.
     */
    public Void throwNoSuchMethod() {
        throw new NoSuchMethodError();
    }
}
