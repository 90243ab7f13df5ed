/*
 * A process-wide dispatcher that holds one listener list per interface and calls the listeners of
 * a list in registration order, synchronously on the caller's thread. Copy-on-write lists let a
 * listener register while a dispatch is iterating, and the running loop keeps the snapshot it
 * started with. A listener that throws ends the loop, so later listeners miss that event.
 * Registration skips a listener already present by equals, so no listener is called twice for one
 * event.
 */
package com.zentatix.lib.core;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands events, Google consent and configuration requests, responses and changes to every
 * registered listener of that kind.
 */
public class TCEventManager {

    public interface TCExecuteListener {
        void onExecuteEvent(String eventName, JSONObject eventObject);
    }

    public interface TCConsentListener {
        void onFirebaseConsentEvent(Map<ETCGoogleConsentCategories, ETCGoogleConsentType> consent);
    }

    public interface TCConfigurationListener {
        void onConfigurationRequest(String name, String url);

        void onConfigurationResponse(String name, String response);

        void onConfigurationChanged(String name, Boolean resetSave, Boolean significantChange);
    }

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final TCEventManager INSTANCE = new TCEventManager();

    private final List<TCExecuteListener> executeListeners = new CopyOnWriteArrayList<>();
    private final List<TCConsentListener> consentListeners = new CopyOnWriteArrayList<>();
    private final List<TCConfigurationListener> configurationListeners = new CopyOnWriteArrayList<>();

    private TCEventManager() {
    }

    public static TCEventManager getInstance() {
        return INSTANCE;
    }

    public void registerExecuteListener(TCExecuteListener listener) {
        if (!executeListeners.contains(listener)) {
            executeListeners.add(listener);
        }
    }

    public void registerConsentListener(TCConsentListener listener) {
        if (!consentListeners.contains(listener)) {
            consentListeners.add(listener);
        }
    }

    public void registerConfigurationListener(TCConfigurationListener listener) {
        if (!configurationListeners.contains(listener)) {
            configurationListeners.add(listener);
        }
    }

    public void callOnExecuteEvent(String eventName, JSONObject eventObject) {
        for (TCExecuteListener listener : executeListeners) {
            listener.onExecuteEvent(eventName, eventObject);
        }
    }

    public void callOnFirebaseConsentEvent(Map<ETCGoogleConsentCategories, ETCGoogleConsentType> consent) {
        for (TCConsentListener listener : consentListeners) {
            listener.onFirebaseConsentEvent(consent);
        }
    }

    /**
     * TCConfigurationFileFactory, registered as soon as it exists, answers by fetching the URL.
     */
    public void callOnConfigurationRequest(String name, String url) {
        // Must come before the loop, which iterates a snapshot taken as it starts; the factory has
        // to be in the list by then to receive this request.
        TCConfigurationFileFactory.getInstance();
        for (TCConfigurationListener listener : configurationListeners) {
            listener.onConfigurationRequest(name, url);
        }
    }

    public void callOnConfigurationResponse(String name, String response) {
        // The factory calls this on the main thread after each successful download, so listeners
        // receive those responses on the main thread.
        for (TCConfigurationListener listener : configurationListeners) {
            listener.onConfigurationResponse(name, response);
        }
    }

    public void callOnConfigurationChanged(String name, Boolean resetSave, Boolean significantChange) {
        // The boxed Booleans pass through unchecked, so listeners may receive null.
        for (TCConfigurationListener listener : configurationListeners) {
            listener.onConfigurationChanged(name, resetSave, significantChange);
        }
    }
}
