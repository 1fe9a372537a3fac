// Stand-in for ProtocolLib's WrappedChatComponent; nothing here reads the text back.
package com.comphenix.protocol.wrappers;

public class WrappedChatComponent {
    public static WrappedChatComponent fromText(String text) {
        return new WrappedChatComponent();
    }
}
