/*
 * Records every call the plugin makes into the game's callback interfaces and runs Robolectric's
 * main looper for the tests. as() hands out proxies whose calls go to invoke(), which formats each
 * call into calls; names() and count() read that list.
 */
package com.sytera.admob.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game's side of Unity's Java bridge: each callback interface is implemented by a Proxy, as
 * the bridge does, and every call is kept (and printed, for the example) as "Name(arg, arg)".
 */
final class GameCallbacks implements InvocationHandler {
    /**
     * A copy-on-write list can take adds from another thread while a test iterates it.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    private final boolean print;

    GameCallbacks(boolean print) {
        this.print = print;
    }

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // Object methods such as toString and hashCode run on this handler and are not recorded.
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        StringBuilder call = new StringBuilder(method.getName()).append('(');
        // A method with no arguments gets null args and so gives "OnAdLoaded()"; other calls join
        // each argument's string with ", ", as in "OnAdFailedToLoad(1, msg)".
        for (int i = 0; args != null && i < args.length; i++) call.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(call.append(')').toString());
        if (print) System.out.println("  callback: " + call);
        return null;
    }

    /** The names of the calls so far, in order. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        // The name is everything before the first '(', so "OnAdClosed()" gives "OnAdClosed".
        for (String call : calls) names.add(call.substring(0, call.indexOf('(')));
        return names;
    }

    int count(String name) {
        int count = 0;
        for (String found : names()) if (found.equals(name)) count++;
        return count;
    }

    /** Runs what is due on the main looper, as the game's UI thread would. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The condition is checked after every idle, so one already met returns at once. Otherwise
        // each round sleeps 20 ms of real time, and the test fails with an AssertionError at the
        // deadline.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("Timed out after " + timeoutMillis + " ms");
    }
}
