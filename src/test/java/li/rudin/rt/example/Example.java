/*
 * Runs the flow end to end: a Weld container builds Shop, whose injected observable and
 * intercepted setter both broadcast on the default handler. Client 1 connects before the changes
 * and client 2 after them. Each queue is then printed through the handler's filter and emptied.
 */
package li.rudin.rt.example;

import javax.inject.Inject;

import li.rudin.rt.api.cdi.Observe;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.core.RT;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTHandlerImpl;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.QueueCreator;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * The README's example: a CDI bean whose changes reach two clients of the default handler.
 */
public class Example {

    /**
     * A bean with an injected observable and an observed setter.
     */
    @Observe
    public static class Shop {
        @Inject
        Observable<String> status;

        private Integer price;

        /**
         * Broadcast as "Shop.price".
         */
        public void setPrice(Integer price) {
            // Only stores the price; the broadcast comes from the interceptor that the class-level
            // @Observe binds.
            this.price = price;
        }
    }

    /**
     * Run the example.
     */
    public static void main(String[] args) {
        // try-with-resources closes the container when the example ends.
        try (WeldContainer container = new Weld().initialize()) {
            RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance();
            MessageQueue first = QueueCreator.getOrCreateQueue(handler, 1);
            Shop shop = container.select(Shop.class).get();
            shop.status.set("open");
            shop.setPrice(42);
            // Client 2 connects only after both changes were sent.
            MessageQueue second = QueueCreator.getOrCreateQueue(handler, 2);
            print("client 1", first, handler);
            print("client 2", second, handler);
        }
    }

    private static void print(String name, MessageQueue queue, RTHandlerImpl handler) {
        System.out.println(name + ":");
        // copyAndClear empties the queue and returns only what the handler's filter accepts.
        for (ObjectContainer c : queue.copyAndClear(handler.getFilter())) {
            System.out.println("  " + c.type + " = " + c.data);
        }
    }
}
