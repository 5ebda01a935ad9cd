/*
 * Keeps one shared registry that passes each named broadcast to every registered IListener in
 * registration order. getInstance creates the shared instance lazily without synchronization. The
 * copy-on-write list lets listeners register or unregister while a broadcast is iterating.
 */
package com.daldanex.ui.activity.shopping.IM;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {
    public static ListenerManager instance;
    private List<IListener> iListenerList = new CopyOnWriteArrayList<>();

    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();

        }
        return instance;
    }

    public void registerListener(IListener iListener) {
        // The contains check means a listener registered twice is notified only once.
        if (!this.iListenerList.contains(iListener)) {
            this.iListenerList.add(iListener);
        }
    }

    public void unRegisterListener(IListener iListener) {
        if (this.iListenerList.contains(iListener)) {
            this.iListenerList.remove(iListener);
        }
    }

    public void sendBroadCast(String broadCastName, Object obj) {
        for (IListener iListener : iListenerList) {
            iListener.notifyEvent(broadCastName, obj);
        }
    }
}
