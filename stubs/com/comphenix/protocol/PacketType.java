// Stand-in for ProtocolLib's PacketType, with the server packets that the plug-in sends.
package com.comphenix.protocol;

/**
 * Holds only a name here; ProtocolLib's PacketType also carries protocol, sender and packet id.
 */
public class PacketType {
    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public static class Play {
        public static class Server {
            public static final PacketType PLAYER_INFO = new PacketType("PLAYER_INFO");
            public static final PacketType PLAYER_INFO_REMOVE = new PacketType("PLAYER_INFO_REMOVE");
            public static final PacketType SPAWN_ENTITY = new PacketType("SPAWN_ENTITY");
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA");
            public static final PacketType ENTITY_DESTROY = new PacketType("ENTITY_DESTROY");
            public static final PacketType REL_ENTITY_MOVE = new PacketType("REL_ENTITY_MOVE");
        }
    }
}
