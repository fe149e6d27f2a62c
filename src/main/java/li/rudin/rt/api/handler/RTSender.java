package li.rudin.rt.api.handler;

/**
 * Something that messages can be sent to, such as one client's queue.
 */
public interface RTSender {

    /**
     * Send a message.
     *
     * @param type the message type
     * @param o    the message data
     */
    void send(String type, Object o);
}
