/*
 * Keeps configuration files in a map keyed by their offline name and answers lookups, building an
 * unstored file from the last site ID, privacy ID and context for names never added. The single
 * instance registers itself with TCEventManager when it is first obtained, so requests dispatched
 * there reach onConfigurationRequest. That method downloads the URL on one background thread and
 * posts the body back through the event manager on the main thread. Every configuration listener
 * then gets the response, this factory included, and the factory updates the matching file.
 * getConfigurationFile returns nothing until addConfigurationFile has run once.
 */
package com.zentatix.lib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the configuration files by name and answers configuration requests: the URL is fetched off
 * the main thread and its body handed back through onConfigurationResponse on the main thread.
 */
public class TCConfigurationFileFactory implements TCEventManager.TCConfigurationListener {

    /**
     * Created lazily under the class lock in getInstance, and registered with the event manager
     * only at that first creation.
     */
    private static TCConfigurationFileFactory INSTANCE;

    /**
     * ConcurrentHashMap rejects null, so adding a file with a null offlineName or looking up a
     * null name throws NullPointerException; a second file with the same name replaces the first.
     */
    private final Map<String, TCConfigurationFile> files = new ConcurrentHashMap<>();
    /**
     * A single worker thread, so downloads run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int siteID;
    private int privacyID;
    private Context appContext;

    private TCConfigurationFileFactory() {
    }

    public static synchronized TCConfigurationFileFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TCConfigurationFileFactory();
            TCEventManager.getInstance().registerConfigurationListener(INSTANCE);
        }
        return INSTANCE;
    }

    /**
     * A file of another app context (a new start) replaces every file of the earlier one.
     */
    void addConfigurationFile(TCConfigurationFile file) {
        // Compares context references, not equals. The first file arrives while appContext is
        // still null, so it also clears the map, which is empty then.
        if (file.appContext != appContext) {
            files.clear();
        }
        files.put(file.offlineName, file);
        // The site and privacy IDs follow the last added file, and getConfigurationFile uses them
        // for names that are not in the map.
        siteID = file.siteID;
        privacyID = file.privacyID;
        appContext = file.appContext;
    }

    /**
     * A name that was not set up, such as "vendor-list" or "purposes-fr", is read from the host's
     * assets as name.json. Returns null before any configuration file exists.
     */
    public TCConfigurationFile getConfigurationFile(String name) {
        TCConfigurationFile file = files.get(name);
        if (file == null && appContext != null) {
            // The fallback file is never put into the map, so each lookup of that name builds a
            // new one and onConfigurationResponse ignores responses for it.
            file = new TCConfigurationFile(siteID, privacyID, name, null, null, appContext);
        }
        if (file == null) {
            TCLogger.getInstance().logMessage("No configuration set up to read " + name + " from", Log.ERROR);
        }
        return file;
    }

    @Override
    public void onConfigurationRequest(final String name, final String url) {
        // Built on the calling thread but bound to the main looper, so the posted callback runs on
        // the main thread whichever thread made the request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final String body = fetch(url);
            // A failed download posts nothing; fetch has already logged the reason.
            if (body != null) {
                // Goes through the event manager rather than straight to this class so that every
                // configuration listener sees the response.
                mainHandler.post(() -> TCEventManager.getInstance().callOnConfigurationResponse(name, body));
            }
        });
    }

    @Override
    public void onConfigurationResponse(String name, String response) {
        TCConfigurationFile file = files.get(name);
        // Responses for names that were never added are dropped.
        if (file != null) {
            file.update(response);
        }
    }

    @Override
    public void onConfigurationChanged(String name, Boolean resetSave, Boolean significantChange) {
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading; a timeout arrives as an
            // IOException, which the catch below logs.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Integer division keeps only the hundreds digit: 204 gives 2 and the body is read,
            // while 304 gives 3 and is logged and returned as null.
            if (connection.getResponseCode() / 100 != 2) {
                TCLogger.getInstance().logMessage("Request to " + url + " answered " + connection.getResponseCode(), Log.ERROR);
                return null;
            }
            return TCConfigurationFile.readAll(connection.getInputStream());
        } catch (IOException e) {
            TCLogger.getInstance().logMessage("Request to " + url + " failed: " + e.getMessage(), Log.ERROR);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a non-2xx code.
                connection.disconnect();
            }
        }
    }
}
