// Stand-in for ProtocolLib's WrappedRemoteChatSessionData; the plug-in only passes null.
package com.comphenix.protocol.wrappers;

public class WrappedRemoteChatSessionData {
}
