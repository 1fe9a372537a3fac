// Stand-in for ProtocolLib's PlayerInfoData: one tab-list entry of a PLAYER_INFO packet.
package com.comphenix.protocol.wrappers;

import java.util.UUID;

public class PlayerInfoData {
    private final WrappedGameProfile profile;

    public PlayerInfoData(UUID profileId, int latency, boolean listed, EnumWrappers.NativeGameMode gameMode,
            WrappedGameProfile profile, WrappedChatComponent displayName, WrappedRemoteChatSessionData remoteChatSession) {
        this.profile = profile;
    }

    public WrappedGameProfile getProfile() {
        return profile;
    }
}
