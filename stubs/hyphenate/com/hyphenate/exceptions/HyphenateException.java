// Stand-in for Hyphenate's HyphenateException; written from the app's calls.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
