package com.daldanex.listener;

/**
 * Receives the result of a finished step, such as the images picked in the image selector.
 */
public abstract class HandleCallbackSimple<T> {

    public abstract void onSuccess(T t);
}
