package li.rudin.rt.api.handler;

import li.rudin.rt.api.listener.RTListener;

/**
 * Broadcasts messages to every client queue it holds.
 */
public interface RTHandler {

    /**
     * Send a message to every client.
     *
     * @param type the message type
     * @param o    the message data
     */
    void send(String type, Object o);

    /**
     * Add a listener that is told when clients connect or are dropped.
     *
     * @param listener the listener
     */
    void addListener(RTListener listener);

    /**
     * Remove a listener.
     *
     * @param listener the listener
     */
    void removeListener(RTListener listener);
}
