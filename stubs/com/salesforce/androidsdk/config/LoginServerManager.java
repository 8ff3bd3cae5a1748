// Stand-in for the Salesforce Mobile SDK's LoginServerManager (sign-in service, not served by any
// registry): the known login servers and the selected one. Starts with none; nothing is contacted.
package com.salesforce.androidsdk.config;

import java.util.ArrayList;
import java.util.List;

public class LoginServerManager {

    public static class LoginServer {
        public final String name;
        public final String url;

        LoginServer(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    private final List<LoginServer> servers = new ArrayList<>();
    private LoginServer selected;

    /** The known server with this URL, or null. */
    public synchronized LoginServer getLoginServerFromURL(String url) {
        for (LoginServer server : servers) {
            if (server.url.equals(url)) {
                return server;
            }
        }
        return null;
    }

    /** Adds the server and selects it. */
    public synchronized void addCustomLoginServer(String name, String url) {
        selected = new LoginServer(name, url);
        servers.add(selected);
    }

    public synchronized void setSelectedLoginServer(LoginServer server) {
        selected = server;
    }
}
