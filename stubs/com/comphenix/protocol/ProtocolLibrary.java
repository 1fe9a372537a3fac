// Stand-in for ProtocolLib's ProtocolLibrary: the host hands in the manager that reaches its clients.
package com.comphenix.protocol;

public class ProtocolLibrary {
    private static ProtocolManager manager;

    public static ProtocolManager getProtocolManager() {
        return manager;
    }

    public static void setProtocolManager(ProtocolManager manager) {
        ProtocolLibrary.manager = manager;
    }
}
