package li.rudin.rt.api.observable;

/**
 * Listens for changes of an {@link Observable}.
 *
 * @param <T> the value type
 */
public interface Listener<T> {

    /**
     * Called after the value has changed.
     *
     * @param oldValue the value before
     * @param newValue the value now
     */
    void onChange(T oldValue, T newValue);
}
