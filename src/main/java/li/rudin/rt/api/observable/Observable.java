package li.rudin.rt.api.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that tells its listeners of every change.
 *
 * @param <T> the value type
 */
public class Observable<T> {

    /**
     * A copy-on-write list, so a listener added while set runs does not disturb the loop; that
     * call tells only the listeners present when it began.
     */
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
    private T value;

    /**
     * Create an observable without a value.
     */
    public Observable() {
    }

    /**
     * Create an observable with a value.
     *
     * @param value the initial value
     */
    public Observable(T value) {
        this.value = value;
    }

    /**
     * Returns the current value.
     */
    public T get() {
        return value;
    }

    /**
     * Store the value, then tell every listener.
     *
     * @param value the new value
     */
    public void set(T value) {
        T oldValue = this.value;
        this.value = value;
        // Listeners are told even when the new value equals the old one.
        for (Listener<T> l : listeners) {
            l.onChange(oldValue, value);
        }
    }

    /**
     * Add a listener.
     *
     * @param listener the listener
     */
    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }
}
