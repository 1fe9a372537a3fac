// Stand-in for ProtocolLib's PacketContainer: keeps each value written into it, by kind and index.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.EntityType;

public class PacketContainer {
    private final PacketType type;
    private final Map<String, StructureModifier<?>> fields = new HashMap<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    private <T> StructureModifier<T> fields(String kind) {
        // Here every kind of field exists for every packet type and reads null until written,
        // whereas ProtocolLib's modifiers hold only the packet class's own fields, filled with
        // default values.
        return (StructureModifier<T>) fields.computeIfAbsent(kind, k -> new StructureModifier<>());
    }

    public StructureModifier<Integer> getIntegers() {
        return fields("integers");
    }

    public StructureModifier<Short> getShorts() {
        return fields("shorts");
    }

    public StructureModifier<Double> getDoubles() {
        return fields("doubles");
    }

    public StructureModifier<Boolean> getBooleans() {
        return fields("booleans");
    }

    public StructureModifier<UUID> getUUIDs() {
        return fields("uuids");
    }

    public StructureModifier<EntityType> getEntityTypeModifier() {
        return fields("entityTypes");
    }

    public StructureModifier<List<Integer>> getIntLists() {
        return fields("intLists");
    }

    public StructureModifier<List<UUID>> getUUIDLists() {
        return fields("uuidLists");
    }

    public StructureModifier<Set<EnumWrappers.PlayerInfoAction>> getPlayerInfoActions() {
        return fields("playerInfoActions");
    }

    public StructureModifier<List<PlayerInfoData>> getPlayerInfoDataLists() {
        return fields("playerInfoDataLists");
    }

    public StructureModifier<List<WrappedDataValue>> getDataValueCollectionModifier() {
        return fields("dataValueCollections");
    }
}
