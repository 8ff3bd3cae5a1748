// Stand-in for the host framework's LuaProxyBuilder (com.hp.eos.luajava): a Java interface whose
// methods call the LuaFunctions held as globals of the same name in a Lua state (nothing happens
// when there is none). The call runs on the calling thread.
package com.hp.eos.luajava.proxy;

import com.hp.eos.luajava.LuaFunction;
import com.hp.eos.luajava.LuaState;

import java.lang.reflect.Proxy;

public class LuaProxyBuilder {
    public static Object buildProxy(Class<?> iface, final LuaState state, int envRef) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "LuaProxy(" + iface.getName() + ")";
                }
            }
            Object f = state.getGlobal(method.getName());
            if (!(f instanceof LuaFunction)) {
                return null;
            }
            return ((LuaFunction) f).executeWithReturnValue(args == null ? new Object[0] : args);
        });
    }
}
