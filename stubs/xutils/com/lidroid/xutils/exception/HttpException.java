// Stand-in for xUtils 2's HttpException; written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed request: an I/O error (code 0) or a reply whose HTTP status is not 2xx. */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status, or 0 when no reply came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
