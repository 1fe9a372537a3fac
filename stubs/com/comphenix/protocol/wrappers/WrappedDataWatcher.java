// Stand-in for ProtocolLib's WrappedDataWatcher, for its serializer registry.
package com.comphenix.protocol.wrappers;

public class WrappedDataWatcher {
    public static class Registry {
        public static Serializer get(Class<?> clazz) {
            return new Serializer();
        }
    }

    public static class Serializer {
    }
}
