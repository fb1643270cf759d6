/*
 * Records every GL10 call made through a dynamic proxy, so a test can hand out the proxy as its GL
 * and afterwards read the calls in order, with named filtering them by method name.
 */
package com.talnoria.Smart;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plain GL10 stand-in: it records every call with its arguments and hands out texture names.
 */
public class RecordingGl {

    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            // Proxy passes null arguments for a method that takes none, so the empty array lets
            // readers index args without a null check.
            this.args = args == null ? new Object[0] : args;
        }
    }

    public final List<Call> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                calls.add(new Call(method.getName(), args));
                // The texture name written is calls.size() after this call is added, the 1-based
                // position of this call in the list. It is never zero and differs for each
                // generation, but it fills only the slot at the offset argument.
                if (method.getName().equals("glGenTextures")) ((int[]) args[1])[(int) args[2]] = calls.size();
                Class<?> type = method.getReturnType();
                // Methods returning int give 0 and methods returning boolean give false; every
                // other method, including void ones, gets null.
                return type == int.class ? 0 : type == boolean.class ? false : null;
            });

    public List<Call> named(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }
}
