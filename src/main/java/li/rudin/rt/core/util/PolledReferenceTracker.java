package li.rudin.rt.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds values by key, each with the time it was last polled; values not polled within the timeout are
 * removed on cleanup.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class PolledReferenceTracker<K, V> {

    /**
     * Told of every value that cleanup removes.
     *
     * @param <V> the value type
     */
    public interface CleanupListener<V> {

        /**
         * Called after the value was removed.
         *
         * @param obj the removed value
         */
        void onCleanup(V obj);
    }

    private static class Entry<V> {
        final V value;
        /**
         * Volatile so a poll on one thread is seen by cleanup on another; starting at creation
         * time makes a fresh put count as a poll.
         */
        volatile long polled = System.currentTimeMillis();

        Entry(V value) {
            this.value = value;
        }
    }

    private final Map<K, Entry<V>> map = new ConcurrentHashMap<>();
    private final List<CleanupListener<V>> listeners = new CopyOnWriteArrayList<>();
    private final long timeout;

    /**
     * @param timeout milliseconds without a poll after which a value is removed
     */
    public PolledReferenceTracker(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Store a value; this counts as a poll.
     */
    public void put(K key, V value) {
        // Replacing an entry restarts its timer, and the replaced value never reaches the cleanup
        // listeners.
        map.put(key, new Entry<>(value));
    }

    /**
     * Returns the value, or null if there is none.
     */
    public V get(K key) {
        Entry<V> entry = map.get(key);
        return entry == null ? null : entry.value;
    }

    /**
     * Mark the value as polled now.
     */
    public void poll(K key) {
        Entry<V> entry = map.get(key);
        // An unknown key is ignored; polling never creates an entry.
        if (entry != null) entry.polled = System.currentTimeMillis();
    }

    /**
     * Remove every value not polled within the timeout and tell the listeners.
     */
    public void cleanup() {
        long now = System.currentTimeMillis();
        // Iterating a ConcurrentHashMap does not fail while other threads put or remove.
        for (Map.Entry<K, Entry<V>> e : map.entrySet()) {
            // Strictly greater: with timeout 300 and a poll at 0, cleanup at 300 keeps the value
            // and at 301 removes it. The two-argument remove only succeeds for this exact entry,
            // so a value put again meanwhile survives, and each removal is reported once.
            if (now - e.getValue().polled > timeout && map.remove(e.getKey(), e.getValue())) {
                for (CleanupListener<V> l : listeners) {
                    l.onCleanup(e.getValue().value);
                }
            }
        }
    }

    /**
     * Add a listener told of every value that cleanup removes.
     */
    public void addCleanupListener(CleanupListener<V> listener) {
        listeners.add(listener);
    }

    /**
     * Returns an iterator over the values; its remove drops the entry.
     */
    public Iterator<V> iterator() {
        final Iterator<Entry<V>> it = map.values().iterator();
        return new Iterator<V>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public V next() {
                return it.next().value;
            }

            @Override
            public void remove() {
                // Removing through the iterator does not tell the cleanup listeners.
                it.remove();
            }
        };
    }

    /**
     * Returns the values held now.
     */
    public Collection<V> getAll() {
        // A copy, so later puts and removals do not change the returned list.
        List<V> values = new ArrayList<>();
        iterator().forEachRemaining(values::add);
        return values;
    }
}
