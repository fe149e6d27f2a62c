package li.rudin.rt.core.container;

/**
 * One message: its type and its data.
 */
public class ObjectContainer {

    /**
     * The message type.
     */
    public final String type;

    /**
     * The message data.
     */
    public final Object data;

    /**
     * Create a message.
     *
     * @param type the message type
     * @param data the message data
     */
    public ObjectContainer(String type, Object data) {
        // Both fields are final, so a message never changes once built.
        this.type = type;
        this.data = data;
    }
}
