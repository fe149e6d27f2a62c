package li.rudin.rt.core.util;

import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.core.handler.RTHandlerImpl;

public class QueueCreator {

    /**
     * Returns the client's queue; a new one is registered and announced to the listeners if none exists.
     */
    public static synchronized MessageQueue getOrCreateQueue(RTHandlerImpl handler, int clientId) {
        // get also refreshes the poll time of an existing queue.
        MessageQueue queue = handler.get(clientId);
        // The method is synchronized, so concurrent calls for a new client id share one queue.
        if (queue == null) {
            queue = new MessageQueue();
            handler.register(clientId, queue);
            // Listeners are told about the new client only after it is registered, so a send made
            // from onConnect reaches it.
            for (RTListener l : handler.getListeners()) {
                l.onConnect(queue, handler);
            }
        }
        return queue;
    }

}
