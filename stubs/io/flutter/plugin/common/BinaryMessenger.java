// Stand-in for the Flutter engine's BinaryMessenger (the host side of the app's message channels):
// only the members that the app's channels use. No Flutter engine runs here.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
