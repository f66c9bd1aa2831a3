/*
 * Stands in for an app in the tests. Library calls are given handler, which stores each delivered
 * message object in arrival order, and await later pulls out the first one of a wanted type.
 * settings builds a full library configuration aimed at the given server addresses, and tests
 * change it by overwriting single keys.
 */
package com.dravitro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.CredentialType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's side: a Handler on the main Looper that keeps every Message.obj the library
 * sends, and the settings an app loads the library with.
 */
public final class AppCallbacks {

    /**
     * The Handler runs on the main Looper, which await drives with idle() from the test thread, so
     * the list is only touched on that thread.
     */
    public final List<Object> received = new ArrayList<Object>();

    /**
     * Returning true marks the message as handled, so the Handler's own handleMessage is never
     * called.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        received.add(msg.obj);
        return true;
    });

    /**
     * Every test customer starts from the same credential and options; tests change one key, such
     * as SETTING_CREDENTIAL, by putting a new value over it.
     */
    public static Properties settings(String shoppingServer, String mediaServer) {
        Properties p = new Properties();
        p.put(CatalinaMobile.SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS, shoppingServer);
        p.put(CatalinaMobile.SETTING_MEDIA_SERVER_ADDRESS, mediaServer);
        p.put(CatalinaMobile.SETTING_APP_CONTEXT, RuntimeEnvironment.getApplication());
        p.put(CatalinaMobile.SETTING_CREDENTIAL, "4000000001");
        p.put(CatalinaMobile.SETTING_CREDENTIAL_TYPE, CredentialType.LOYALTY_CARD);
        p.put(CatalinaMobile.SETTING_OPCO, "DEMO");
        p.put(CatalinaMobile.SETTING_CHECKOUT_COMPLETE_CODE, "30");
        p.put(CatalinaMobile.SETTING_CLIENT_APP_VERSION, "2.0");
        return p;
    }

    /** Runs the main Looper until a callback of the given type arrives, and takes it. */
    public <T> T await(Class<T> type) {
        // Waits up to 30 seconds. Each pass idles the Looper to deliver queued callbacks, then
        // sleeps 20 ms so work on other threads can post more.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<Object> it = received.iterator(); it.hasNext();) {
                Object obj = it.next();
                if (type.isInstance(obj)) {
                    // Removing the match lets a later await of the same type wait for a new
                    // message, while messages of other types stay queued in order.
                    it.remove();
                    return type.cast(obj);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail always throws, so the null return is never reached.
        fail("no " + type.getSimpleName() + " arrived; received " + received);
        return null;
    }
}
