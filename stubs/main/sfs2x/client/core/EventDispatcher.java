/*
 * Stand-in for the SmartFox 2X client event dispatcher (sfs2x.client.core.EventDispatcher):
 * listeners by event type, called in the order they were added on the dispatching thread.
 */
package sfs2x.client.core;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    private static final String TAG = EventDispatcher.class.getSimpleName();
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();

    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * A listener that throws is logged and does not keep the others from the event.
     */
    public void dispatchEvent(BaseEvent event) {
        List<IEventListener> list = listeners.get(event.getType());
        if (list == null) {
            return;
        }
        for (IEventListener listener : list) {
            try {
                listener.dispatch(event);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed on " + event.getType(), e);
            }
        }
    }
}
