package li.rudin.rt.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;

/**
 * A message queue that notifies waiting threads on new elements.
 */
public class MessageQueue implements RTSender {

    /**
     * Caps queue growth for clients that stop polling, with roughly 100001 entries as the ceiling.
     */
    private static final int HARD_LIMIT = 100000;

    private Vector<ObjectContainer> queue = new Vector<>();
    private long count = 0L;

    /**
     * Add an {@link ObjectContainer} to the end of the queue and notify waiting threads.
     *
     * @param obj the object container to add
     */
    public synchronized void enqueue(ObjectContainer obj) {
        // Checked before adding, so the queue can reach HARD_LIMIT + 1 entries before enqueue
        // starts throwing.
        if (queue.size() > HARD_LIMIT)
            throw new IllegalArgumentException("Hard limit reached!"); //Put some safety hatches everywhere :D
        queue.add(obj);
        count++;
        // Wakes threads waiting on this queue's monitor for new messages.
        notifyAll();
    }

    /**
     * Returns if the queue does not contain any elements
     */
    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Copy all elements and clear the queue.
     *
     * @return the {@link List} containing all elements since the last copy.
     */
    public synchronized List<ObjectContainer> copyAndClear() {
        return copyAndClear(new NoOpFilter());
    }

    /**
     * Copy all elements accepted by the filter and clear the queue.
     *
     * @return the {@link List} containing all accepted elements since the last copy.
     */
    public synchronized List<ObjectContainer> copyAndClear(RTFilter filter) {
        List<ObjectContainer> ret = new ArrayList<>();
        // Rejected entries are cleared along with accepted ones, so a filtered-out message is gone
        // for good.
        for (ObjectContainer c : queue) {
            if (filter.accept(c.type, c.data)) {
                ret.add(c);
            }
        }
        queue.clear();
        return ret;
    }


    /**
     * {@inheritDoc}
     */
    public void send(String type, Object o) {
        enqueue(new ObjectContainer(type, o));
    }

    /**
     * Total ever enqueued; copyAndClear does not reset it.
     */
    public long getCount() {
        return count;
    }
}
