// Stand-in for the maker's commons library.
package org.zenritec.commons.api;

public enum ResultCodeEnum {
    SUCCESS(200), FAILURE(500);

    private final int statusCode;

    ResultCodeEnum(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
