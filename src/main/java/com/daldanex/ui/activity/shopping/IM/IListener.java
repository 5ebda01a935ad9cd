/*
 * Contract for receiving a named broadcast together with an arbitrary payload object.
 */
package com.daldanex.ui.activity.shopping.IM;

public interface IListener {
    void notifyEvent(String broadCastName, Object obj);
}
