// Stand-in for ProtocolLib's EnumWrappers, with the constants that the plug-in names.
package com.comphenix.protocol.wrappers;

public abstract class EnumWrappers {
    public enum PlayerInfoAction {
        ADD_PLAYER,
        UPDATE_GAME_MODE,
        UPDATE_LISTED,
        UPDATE_LATENCY
    }

    public enum NativeGameMode {
        SURVIVAL
    }
}
