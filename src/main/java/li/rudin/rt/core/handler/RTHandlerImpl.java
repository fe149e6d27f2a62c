/*
 * Fans each sent event out to the client message queues held in a PolledReferenceTracker under
 * integer client ids, and tells its RTListeners whenever the tracker cleans up a queue. Clients
 * register a queue and then fetch it with get, which also marks it polled. Send runs the tracker
 * cleanup first, then enqueues one shared container into every remaining queue.
 */
package li.rudin.rt.core.handler;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.PolledReferenceTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default implementation of RTHandler
 */
public class RTHandlerImpl implements RTHandler, PolledReferenceTracker.CleanupListener<MessageQueue> {

    private static final Logger logger = LoggerFactory.getLogger(RTHandlerImpl.class);

    private final String id;

    public RTHandlerImpl(String id) {
        // Field initializers run before this body, including tracker's further down, so tracker is
        // already set here.
        tracker.addCleanupListener(this);
        this.id = id;
    }

    private long count = 0;


    @Override
    public void send(String type, Object o) {
        // Cleanup runs before the fan-out, so the iteration below covers only the queues the
        // tracker keeps.
        tracker.cleanup();
        logger.trace("Sending event type: '{}' data: '{}'", type, o);
        ObjectContainer obj = new ObjectContainer(type, o);
        Iterator<MessageQueue> it = tracker.iterator();
        while (it.hasNext()) {
            MessageQueue queue = it.next();
            try {
                queue.enqueue(obj);
            } catch (Exception e) {
                logger.warn("send", e);
                // MessageQueue.enqueue throws once a queue holds more than its hard limit, so a
                // client that stopped fetching is dropped here.
                it.remove();
            }
        }
        // Counts sends, not deliveries: a send with no clients still adds one.
        count++;
    }

    private final PolledReferenceTracker<Integer, MessageQueue> tracker = new PolledReferenceTracker<>(60000);

    public void register(int id, MessageQueue mq) {
        tracker.put(id, mq);
    }

    public MessageQueue get(int id) {
        MessageQueue queue = tracker.get(id);
        if (queue == null) return null;
        // An unknown id returns null without touching the tracker.
        tracker.poll(id);
        return queue;
    }

    private RTFilter filter = new NoOpFilter();

    public void setFilter(RTFilter filter) {
        this.filter = filter;
    }

    public RTFilter getFilter() {
        return filter;
    }

    private final List<RTListener> listeners = new CopyOnWriteArrayList<>();

    public List<RTListener> getListeners() {
        return listeners;
    }

    @Override
    public void addListener(RTListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RTListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCleanup(MessageQueue obj) {
        // The copy-on-write list lets a listener remove itself inside onClose without breaking
        // this loop.
        for (RTListener l : listeners) {
            l.onClose(this);
        }
    }

    public long getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public int getClientCount() {
        return tracker.getAll().size();
    }
}
