// Stand-in for ProtocolLib's WrappedDataValue: one entity metadata entry.
package com.comphenix.protocol.wrappers;

public class WrappedDataValue {
    private final Object value;

    public WrappedDataValue(int index, WrappedDataWatcher.Serializer serializer, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
