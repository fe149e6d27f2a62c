/*
 * Starts one Weld SE container for the whole class, closes it afterwards, and checks how injected
 * observables and @Observe setters choose their change id and handler. Each test connects fresh
 * clients to "default" and "cdi" and expects exactly the listed messages, in call order.
 */
package li.rudin.rt.core.cdi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

import li.rudin.rt.api.cdi.ChangeId;
import li.rudin.rt.api.cdi.Observe;
import li.rudin.rt.api.cdi.RTInstance;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.core.RT;
import li.rudin.rt.core.RTTest;
import li.rudin.rt.core.handler.RTHandlerImpl;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.QueueCreator;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdiTest {

    public static class Values {
        /**
         * Injected with no qualifiers, it is expected to send as "title", its field name, on the
         * default handler.
         */
        @Inject
        Observable<String> title;

        @Inject
        @ChangeId("headline")
        Observable<String> other;

        @Inject
        @RTInstance("cdi")
        Observable<String> remote;
    }

    /**
     * With the class-level binding, setName is expected as "Person.name", setAge under its own id,
     * and setCity on the "cdi" handler; rename, setBoth and set are expected to send nothing,
     * since they are absent from the drained list.
     */
    @Observe
    public static class Person {
        public void setName(String name) {
        }

        @Observe("person.explicit")
        public void setAge(Integer age) {
        }

        @RTInstance("cdi")
        public void setCity(String city) {
        }

        public void rename(String name) {
        }

        public void setBoth(String first, String last) {
        }

        public void set(String value) {
        }
    }

    @Named("account")
    public static class Account {
        @Observe
        public void setOwner(String owner) {
        }
    }

    @Named
    @Observe
    public static class Plain {
        public void setKind(String kind) {
        }
    }

    private static WeldContainer container;

    @BeforeClass
    public static void start() {
        container = new Weld().initialize();
    }

    @AfterClass
    public static void stop() {
        container.close();
    }

    private static MessageQueue connect(String rtId, int clientId) {
        // copyAndClear drops whatever the queue received on connect or earlier, so the asserts see
        // only this test's messages.
        MessageQueue queue = QueueCreator.getOrCreateQueue((RTHandlerImpl) RT.getInstance(rtId), clientId);
        queue.copyAndClear();
        return queue;
    }

    @Test
    public void injectedObservable() {
        Values values = container.select(Values.class).get();
        MessageQueue client = connect("default", 100);
        MessageQueue other = connect("cdi", 100);
        values.title.set("t");
        values.other.set("o");
        values.remote.set("r");
        assertEquals(Arrays.asList("title=t", "headline=o"), RTTest.drain(client));
        assertEquals(Arrays.asList("remote=r"), RTTest.drain(other));
    }

    @Test
    public void observedSetters() {
        Person person = container.select(Person.class).get();
        Account account = container.select(Account.class).get();
        // Client id 101 differs from the 100 used in injectedObservable, so this test gets its own
        // queues on both handlers.
        MessageQueue client = connect("default", 101);
        MessageQueue other = connect("cdi", 101);
        person.setName("n");
        person.setAge(3);
        person.rename("r");
        person.setBoth("a", "b");
        person.set("s");
        account.setOwner("o");
        container.select(Plain.class).get().setKind("k");
        // setCity is called last and goes to the other handler, so it shows up only in the "cdi"
        // drain.
        person.setCity("c");
        assertEquals(Arrays.asList("Person.name=n", "person.explicit=3", "account.owner=o",
                "Plain.kind=k"), RTTest.drain(client));
        assertEquals(Arrays.asList("Person.city=c"), RTTest.drain(other));
    }
}
