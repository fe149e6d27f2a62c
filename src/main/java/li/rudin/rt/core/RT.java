package li.rudin.rt.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.core.handler.RTHandlerImpl;

/**
 * RT utility class
 */
public class RT {

    private static final Map<String, RTHandler> map = new ConcurrentHashMap<>();


    /**
     * Return the default instance
     */
    public static RTHandler getInstance() {
        return getInstance("default");
    }

    /**
     * Get an instance by id
     *
     * @param id the instance
     */
    public static synchronized RTHandler getInstance(String id) {
        // A null id resolves to the "default" instance, so callers never get a handler keyed by
        // null.
        if (id == null) return getInstance();
        RTHandler handler = map.get(id);
        // The method is synchronized, so two threads asking for a new id at once share one handler.
        if (handler == null) {
            handler = new RTHandlerImpl(id);
            map.put(id, handler);
        }
        return handler;
    }


}
