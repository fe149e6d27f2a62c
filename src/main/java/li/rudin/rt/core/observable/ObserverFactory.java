package li.rudin.rt.core.observable;

import java.lang.ref.WeakReference;

import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Listener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.core.RT;

/**
 * Observer factory
 */
public class ObserverFactory {

    /**
     * Create an {@link Observable} that will automatically send every {@link Observable#set(Object)} over RT
     * using the given changeId.
     *
     * @param type     the value type
     * @param changeId the change id
     * @param <T>      the value type
     * @return the observable
     */
    public static <T> Observable<T> linkedObservable(final Class<T> type, final String changeId) {
        return linkedObservable(type, changeId, "default");
    }

    /**
     * Create an {@link Observable} that will automatically send every {@link Observable#set(Object)} over RT
     * using the given changeId.
     *
     * @param type     the value type
     * @param changeId the change id
     * @param rtId     the RT instance id
     * @param <T>      the value type
     * @return the observable
     */
    public static <T> Observable<T> linkedObservable(final Class<T> type, final String changeId, final String rtId) {
        // Each call adds a new dispatcher to the handler's listener list; it leaves the list at
        // the next connect or close after its observable is garbage collected.
        RTHandler rt = RT.getInstance(rtId);
        Observable<T> o = new Observable<>();
        // One object plays two roles: it watches the observable for changes and it listens for
        // client connections on the handler.
        RTChangeDispatcher<T> dispatcher = new RTChangeDispatcher<>(changeId, rt, o);
        // Every set on the observable is broadcast under changeId to all queues of this handler.
        o.addListener(dispatcher);
        // With this registration a newly connected client triggers a send of the current value.
        rt.addListener(dispatcher);
        return o;
    }

    /**
     * Create an {@link Observable} that will automatically send every {@link Observable#set(Object)} on the
     * default RT instance using the given changeId.
     *
     * @param changeId     the change id
     * @param defaultValue the default value
     * @param <T>          the value type
     * @return the observable
     */
    public static <T> Observable<T> linkedObservable(final String changeId, final T defaultValue) {
        // Same wiring as the typed variant, bound to the default instance and starting from
        // defaultValue.
        RTHandler rt = RT.getInstance();
        Observable<T> o = new Observable<>(defaultValue);
        RTChangeDispatcher<T> dispatcher = new RTChangeDispatcher<>(changeId, rt, o);
        o.addListener(dispatcher);
        rt.addListener(dispatcher);
        return o;
    }

    private static class RTChangeDispatcher<T> implements Listener<T>, RTListener {

        private final RTHandler handler;
        private final String changeId;
        private final WeakReference<Observable<T>> observable;

        RTChangeDispatcher(String changeId, RTHandler handler, Observable<T> observable) {
            this.handler = handler;
            this.changeId = changeId;
            this.observable = new WeakReference<>(observable);
        }

        /**
         * Only the new value is sent, and oldValue is ignored.
         */
        public void onChange(T oldValue, T newValue) {
            handler.send(changeId, newValue);
        }

        @Override
        public void onConnect(RTSender client, RTHandler handler) {
            // The current value goes through handler.send to every client, not only the one that
            // connected, so existing clients receive it again.
            Observable<T> o = observable.get();
            if (o == null) {
                handler.removeListener(this);
            } else {
                handler.send(changeId, o.get());
            }
        }

        @Override
        public void onClose(RTHandler handler) {
            // Leaves the handler once its observable has been garbage collected.
            if (observable.get() == null) handler.removeListener(this);
        }

    }

}
