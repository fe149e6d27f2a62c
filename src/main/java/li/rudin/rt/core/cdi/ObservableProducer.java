/*
 * Produces the Observable injected at a CDI injection point, wired so that each set is sent over
 * an RT handler. The value class comes from the first generic argument of the injected type. The
 * change id comes from @ChangeId, or else the injected member's name. The handler id comes from
 * @RTInstance, or else "default".
 */
package li.rudin.rt.core.cdi;

import java.lang.reflect.ParameterizedType;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import li.rudin.rt.api.cdi.ChangeId;
import li.rudin.rt.api.cdi.RTInstance;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.core.observable.ObserverFactory;

public class ObservableProducer {

    @Produces
    public static <T> Observable<T> produceObservable(final InjectionPoint point) {
        ParameterizedType type = (ParameterizedType) point.getType();
        Class<T> valueClass = (Class<T>) type.getActualTypeArguments()[0];

        ChangeId changeId = point.getAnnotated().getAnnotation(ChangeId.class);
        RTInstance rtInstance = point.getAnnotated().getAnnotation(RTInstance.class);

        String changeIdStr;
        if (changeId == null) {
            // For example, a field named counter with no @ChangeId gets the change id "counter".
            changeIdStr = point.getMember().getName();
        } else {
            changeIdStr = changeId.value();
        }

        String rtId = "default";
        if (rtInstance != null) rtId = rtInstance.value();

        return ObserverFactory.linkedObservable(valueClass, changeIdStr, rtId);
    }

}
