package com.lorvotra.lovechat;

import org.junit.runner.notification.RunListener;

import server.ApiServer;

/**
 * Starts the API stand-in in-process on a free port before any test, and points the app at it,
 * unless -Dlovechat.api already names a server. The server is kept in the system properties under
 * "lovechat.server", where {@link Host#serve} finds it from the tests' own class loader.
 */
public class ApiServerListener extends RunListener {

    public ApiServerListener() throws Exception {
        if (System.getProperty("lovechat.api") == null) {
            ApiServer server = ApiServer.start(0);
            System.setProperty("lovechat.api", "http://127.0.0.1:" + server.port + "/");
            System.getProperties().put("lovechat.server", server);
        }
    }
}
