// Stand-in for greenrobot's EventBus (org.greenrobot:eventbus, served 3.3.1), which the app uses
// to hand events between screens: subscribers register, their @Subscribe methods receive every
// posted event of their parameter type, threadMode MAIN on the main thread. It replaces the served
// class because StepSection calls an obscured static member, `EventBus.c().j(event)`, and no
// extension can give a Java class a static member. Written from the app's calls: getDefault,
// register, unregister, isRegistered, post, and `c()` / `j(event)`. `c()` is called with no
// argument on the class, and what it returns is handed an event, so it hands out the bus
// everyone else reaches through getDefault(); `j(event)` on that bus hands the event on to post.
// The served Subscribe and ThreadMode annotation classes are kept (pom.xml unpacks only those two
// from eventbus-java; scripts/android-resources.sh drops the AAR's classes that need the rest).
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final String TAG = "EventBus";

    private static volatile EventBus defaultInstance;

    /** One registered subscriber and its @Subscribe methods, in registration order. */
    private static final class Registration {
        final Object subscriber;
        final List<Method> methods;

        Registration(Object subscriber, List<Method> methods) {
            this.subscriber = subscriber;
            this.methods = methods;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();

    private Handler mainHandler;

    /** The bus the whole app shares. */
    public static EventBus getDefault() {
        EventBus bus = defaultInstance;
        if (bus == null) {
            synchronized (EventBus.class) {
                bus = defaultInstance;
                if (bus == null) {
                    bus = new EventBus();
                    defaultInstance = bus;
                }
            }
        }
        return bus;
    }

    /** StepSection's `EventBus.c()`: the shared bus, as getDefault(). */
    public static EventBus c() {
        return getDefault();
    }

    /** StepSection's `.j(event)` on the shared bus: posts the event. */
    public void j(Object event) {
        post(event);
    }

    /**
     * Starts delivering events to the subscriber's methods annotated with @Subscribe (in its class
     * and its superclasses) that take one parameter. Registering a subscriber that is already
     * registered changes nothing.
     */
    public void register(Object subscriber) {
        List<Method> methods = findSubscriberMethods(subscriber.getClass());
        synchronized (registrations) {
            if (indexOf(subscriber) >= 0) {
                return;
            }
            registrations.add(new Registration(subscriber, methods));
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (registrations) {
            return indexOf(subscriber) >= 0;
        }
    }

    /** Stops delivering events to the subscriber; one that is not registered is ignored. */
    public void unregister(Object subscriber) {
        synchronized (registrations) {
            int index = indexOf(subscriber);
            if (index >= 0) {
                registrations.remove(index);
            } else {
                Log.w(TAG, "Subscriber to unregister was not registered before: " + subscriber.getClass());
            }
        }
    }

    /**
     * Calls every registered method whose parameter type accepts the event: at once on this
     * thread, except a threadMode MAIN method called from another thread, which runs on the main
     * thread (if its subscriber is still registered then). A method that throws is logged; the
     * others still get the event.
     */
    public void post(Object event) {
        List<Registration> snapshot;
        synchronized (registrations) {
            snapshot = new ArrayList<>(registrations);
        }
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (Registration registration : snapshot) {
            for (Method method : registration.methods) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                ThreadMode mode = method.getAnnotation(Subscribe.class).threadMode();
                if (mode == ThreadMode.MAIN && !onMainThread) {
                    mainHandler().post(() -> {
                        if (isRegistered(registration.subscriber)) {
                            invoke(registration.subscriber, method, event);
                        }
                    });
                } else {
                    invoke(registration.subscriber, method, event);
                }
            }
        }
    }

    private int indexOf(Object subscriber) {
        for (int i = 0; i < registrations.size(); i++) {
            if (registrations.get(i).subscriber == subscriber) {
                return i;
            }
        }
        return -1;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static List<Method> findSubscriberMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && !method.isBridge() && !method.isSynthetic() && !overridden(methods, method)) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /** A method a subclass already declared: calling both would deliver the event twice. */
    private static boolean overridden(List<Method> found, Method method) {
        for (Method m : found) {
            if (m.getName().equals(method.getName())
                    && m.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Could not dispatch " + event.getClass().getName() + " to "
                    + subscriber.getClass().getName() + "." + method.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Could not call " + subscriber.getClass().getName() + "." + method.getName(), e);
        }
    }
}
