package li.rudin.rt.api.filter;

/**
 * Decides which messages a client receives.
 */
public interface RTFilter {

    /**
     * Returns if the message is to be delivered.
     *
     * @param type the message type
     * @param data the message data
     */
    boolean accept(String type, Object data);
}
