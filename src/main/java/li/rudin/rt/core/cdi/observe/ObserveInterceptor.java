package li.rudin.rt.core.cdi.observe;

import java.io.Serializable;

import javax.inject.Named;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import li.rudin.rt.api.cdi.Observe;
import li.rudin.rt.api.cdi.RTInstance;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.core.RT;

@Interceptor
@Observe("")
public class ObserveInterceptor implements Serializable {

    @AroundInvoke
    public Object intercept(InvocationContext ctx) throws Exception {
        // Only single-argument methods whose names start with "set" and go on after it are
        // broadcast; every other call passes straight through.
        if (ctx.getMethod().getName().startsWith("set") && ctx.getMethod().getName().length() > 3
                && ctx.getParameters().length == 1) {
            Observe observe = ctx.getMethod().getAnnotation(Observe.class);
            RTInstance rtInstance = ctx.getMethod().getAnnotation(RTInstance.class);

            String rtId = "default";
            if (rtInstance != null) rtId = rtInstance.value();

            String changeId;

            // An empty @Observe value means the id is derived, as in setUserName on a class named
            // "user" giving "user.userName".
            if (observe == null || observe.value() == null || observe.value().equals("")) {
                String methodName = ctx.getMethod().getName();
                // The name has at least one character after "set", checked above.
                String fieldName = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);

                Class<?> declaringClass = ctx.getMethod().getDeclaringClass();
                String className = declaringClass.getSimpleName();

                // A @Named value replaces the simple class name; a @Named without a value keeps it.
                Named namedAnnotation = declaringClass.getAnnotation(Named.class);
                if (namedAnnotation != null && !namedAnnotation.value().isEmpty()) {
                    className = namedAnnotation.value();
                }

                changeId = className + "." + fieldName;
            } else {
                changeId = observe.value();
            }

            RTHandler handler = RT.getInstance(rtId);

            // The setter runs before the send, so an exception from it stops the broadcast.
            Object result = ctx.proceed();
            // Sends the argument passed in, not the value read back after the setter ran.
            handler.send(changeId, ctx.getParameters()[0]);
            return result;
        } else {
            return ctx.proceed();
        }

    }
}
