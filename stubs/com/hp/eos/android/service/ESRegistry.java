// Stand-in for the host framework's ESRegistry (com.hp.eos): Lua services by name. A service is
// created on its first getService, with the constructor whose single parameter accepts the
// registered argument, else with the no-argument constructor. Registering a name again replaces
// the earlier registration.
package com.hp.eos.android.service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ESRegistry {
    private final Map<String, Class<?>> classes = new HashMap<>();
    private final Map<String, Object> arguments = new HashMap<>();
    private final Map<String, Object> instances = new HashMap<>();

    public synchronized void registerService(String name, Class<?> serviceClass, Object... argument) {
        classes.put(name, serviceClass);
        arguments.put(name, argument.length > 0 ? argument[0] : null);
        instances.remove(name);
    }

    /** The registered service names with their classes. */
    public synchronized Map<String, Class<?>> registered() {
        return new TreeMap<>(classes);
    }

    /** null when nothing is registered under the name. */
    public synchronized Object getService(String name) {
        Object service = instances.get(name);
        if (service != null) {
            return service;
        }
        Class<?> cls = classes.get(name);
        if (cls == null) {
            return null;
        }
        service = create(cls, arguments.get(name));
        if (!(service instanceof IService) || ((IService) service).singleton()) {
            instances.put(name, service);
        }
        return service;
    }

    private static Object create(Class<?> cls, Object argument) {
        try {
            if (argument != null) {
                for (Constructor<?> c : cls.getDeclaredConstructors()) {
                    Class<?>[] types = c.getParameterTypes();
                    if (types.length == 1 && types[0].isInstance(argument)) {
                        c.setAccessible(true);
                        return c.newInstance(argument);
                    }
                }
            }
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("cannot create service " + cls.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create service " + cls.getName(), e);
        }
    }
}
