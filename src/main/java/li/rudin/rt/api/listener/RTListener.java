package li.rudin.rt.api.listener;

import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;

/**
 * Listens for clients connecting to and being dropped from a handler.
 */
public interface RTListener {

    /**
     * Called when a new client connects.
     *
     * @param client  the new client's queue
     * @param handler the handler it connected to
     */
    void onConnect(RTSender client, RTHandler handler);

    /**
     * Called when a client is dropped.
     *
     * @param handler the handler it was dropped from
     */
    void onClose(RTHandler handler);
}
