// Stand-in for xUtils 2's HttpException; written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed request: an I/O error or a reply whose HTTP status is not 2xx. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
