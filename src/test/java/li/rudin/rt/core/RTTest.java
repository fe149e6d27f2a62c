/*
 * Tests of the core messaging: handler lookup by id, client queues and broadcast, concurrent queue
 * creation, read-time filters and the queue hard limit, wake-up of threads waiting on a queue,
 * expiry in PolledReferenceTracker, and observables linked to a handler. Most tests take their own
 * handler id from RT.getInstance, so the client and message counts they assert are not mixed with
 * other tests. The drain helper turns a queue's messages into "type=data" strings, and the CDI
 * tests use it too.
 */
package li.rudin.rt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTHandlerImpl;
import li.rudin.rt.core.observable.ObserverFactory;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.PolledReferenceTracker;
import li.rudin.rt.core.util.QueueCreator;

import org.junit.Test;

public class RTTest {

    /**
     * The messages of a queue as "type=data", emptying it.
     */
    public static List<String> drain(MessageQueue queue) {
        // Empties the queue through copyAndClear, so a second drain right after returns an empty
        // list; data goes through string concatenation, so a null shows as "null".
        List<String> list = new ArrayList<>();
        for (ObjectContainer c : queue.copyAndClear()) {
            list.add(c.type + "=" + c.data);
        }
        return list;
    }

    @Test
    public void handlerById() {
        // The no-argument lookup and the null lookup must both give the "default" handler, and one
        // id must always give the same handler.
        assertSame(RT.getInstance(), RT.getInstance("default"));
        assertSame(RT.getInstance(), RT.getInstance(null));
        assertSame(RT.getInstance("a"), RT.getInstance("a"));
        assertFalse(RT.getInstance("a") == RT.getInstance("b"));
    }

    @Test
    public void connectAndBroadcast() {
        RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("broadcast");
        List<RTSender> connected = new ArrayList<>();
        // Records each client in connect order, so the list shows both which queues were announced
        // and how often.
        RTListener listener = new RTListener() {
            public void onConnect(RTSender client, RTHandler h) {
                connected.add(client);
            }

            public void onClose(RTHandler h) {
            }
        };
        handler.addListener(listener);
        MessageQueue one = QueueCreator.getOrCreateQueue(handler, 1);
        MessageQueue two = QueueCreator.getOrCreateQueue(handler, 2);
        // Asking again for client 1 must return the existing queue without a second onConnect, so
        // the list holds just one and two.
        assertSame(one, QueueCreator.getOrCreateQueue(handler, 1));
        assertEquals(Arrays.asList(one, two), connected);
        assertEquals(2, handler.getClientCount());

        handler.removeListener(listener);
        // This client connects after the listener was removed, so the list must stay at 2.
        QueueCreator.getOrCreateQueue(handler, 3);
        assertEquals(2, connected.size());

        handler.send("a", 1);
        handler.send("b", 2);
        assertEquals(Arrays.asList("a=1", "b=2"), drain(one));
        assertEquals(Arrays.asList("a=1", "b=2"), drain(two));
        assertTrue(one.isEmpty());
        // The drain empties the queue but its count stays 2, because it counts messages sent
        // rather than messages held.
        assertEquals(2, one.getCount());
        // Two sends reach three clients, yet the handler counts 2: one per send, not one per
        // delivery.
        assertEquals(2, handler.getCount());
    }

    @Test(timeout = 5000)
    public void concurrentConnectSharesQueue() throws InterruptedException {
        CyclicBarrier bothLookedUp = new CyclicBarrier(2);
        RTHandlerImpl handler = new RTHandlerImpl("race") {
            @Override
            public MessageQueue get(int id) {
                // Holds each caller after its lookup until the other caller has looked up too, so
                // both see the state before either goes on to create a queue; the 300 ms limit
                // lets the test go on if the threads never overlap.
                MessageQueue queue = super.get(id);
                try {
                    bothLookedUp.await(300, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // the other caller never got here at the same time
                }
                return queue;
            }
        };
        // The array carries the other thread's result out of the lambda, and the join makes it
        // visible here.
        MessageQueue[] other = new MessageQueue[1];
        Thread thread = new Thread(() -> other[0] = QueueCreator.getOrCreateQueue(handler, 1));
        thread.start();
        MessageQueue queue = QueueCreator.getOrCreateQueue(handler, 1);
        thread.join();
        assertSame(queue, other[0]);
    }

    @Test
    public void filterAndHardLimit() {
        RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("limit");
        MessageQueue queue = QueueCreator.getOrCreateQueue(handler, 1);
        handler.send("keep", 1);
        handler.send("drop", 2);
        // The filter is set after both sends, so it acts when the queue is read: copyAndClear
        // returns only "keep" but still removes "drop".
        handler.setFilter((type, data) -> type.equals("keep"));
        assertEquals(1, queue.copyAndClear(handler.getFilter()).size());
        assertTrue(queue.isEmpty());

        // The loop makes 100001 direct sends (0 to 100000 inclusive) into the now empty queue, and
        // the next direct send must throw.
        for (int i = 0; i <= 100000; i++) {
            queue.send("fill", i);
        }
        try {
            queue.send("over", 0);
            throw new AssertionError("no hard limit");
        } catch (IllegalArgumentException expected) {
        }
        // Sent through the handler, the same overflow must not throw; the full client is dropped
        // instead, which leaves a client count of 0.
        handler.send("dropped", 0);
        assertEquals(0, handler.getClientCount());
    }

    @Test(timeout = 5000)
    public void sendWakesWaitingThread() throws InterruptedException {
        MessageQueue queue = new MessageQueue();
        Thread waiter = new Thread(() -> {
            // Waits on the queue's monitor inside a loop, so a send that comes before wait, or a
            // spurious wake-up, is handled; send must notify under that monitor or join blocks
            // until the 5 s timeout.
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        waiter.start();
        // Gives the waiter time to reach wait before the send.
        Thread.sleep(100);
        queue.send("wake", 1);
        waiter.join();
    }

    @Test
    public void trackerExpiry() throws InterruptedException {
        PolledReferenceTracker<Integer, String> tracker = new PolledReferenceTracker<>(300);
        List<String> cleaned = new ArrayList<>();
        tracker.addCleanupListener(cleaned::add);
        // With a 300 ms timeout, both keys are put at 0 ms and key 2 is polled at about 200 ms.
        // Cleanup at about 400 ms finds key 1 idle for about 400 ms, so it is removed and the
        // listener is told, and key 2 idle for about 200 ms, so it is kept.
        tracker.put(1, "stale");
        tracker.put(2, "polled");
        Thread.sleep(200);
        tracker.poll(2);
        Thread.sleep(200);
        tracker.cleanup();
        assertEquals(Arrays.asList("stale"), cleaned);
        assertNull(tracker.get(1));
        assertEquals("polled", tracker.get(2));
    }

    @Test
    public void linkedObservable() {
        RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("linked");
        // This client is connected before the set, so it must get the change as it happens.
        MessageQueue early = QueueCreator.getOrCreateQueue(handler, 1);
        Observable<String> name = ObserverFactory.linkedObservable(String.class, "name", "linked");
        name.set("x");
        assertEquals(Arrays.asList("name=x"), drain(early));

        MessageQueue late = QueueCreator.getOrCreateQueue(handler, 2);
        // This client is connected after the set and must still get the current value on connect.
        assertEquals(Arrays.asList("name=x"), drain(late));

        Observable<Integer> count = ObserverFactory.linkedObservable("count", 7);
        MessageQueue client = QueueCreator.getOrCreateQueue((RTHandlerImpl) RT.getInstance(), 1);
        // Checks with contains rather than equals, because the default handler is shared with
        // other tests and client 1's queue may hold more than the initial 7.
        assertTrue(drain(client).contains("count=7"));
        count.set(8);
        assertEquals(Arrays.asList("count=8"), drain(client));

        RTHandlerImpl collected = (RTHandlerImpl) RT.getInstance("collected");
        // Holds the observable only weakly and asks for gc up to 50 times until it is collected;
        // the next connect must then leave the handler with no listeners.
        WeakReference<Observable<String>> dropped =
                new WeakReference<>(ObserverFactory.linkedObservable(String.class, "dropped", "collected"));
        for (int i = 0; i < 50 && dropped.get() != null; i++) {
            System.gc();
        }
        QueueCreator.getOrCreateQueue(collected, 1);
        assertTrue(collected.getListeners().isEmpty());
    }
}
