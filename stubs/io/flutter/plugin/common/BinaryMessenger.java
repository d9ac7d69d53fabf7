// Stand-in for the Flutter engine's BinaryMessenger: the channel side of the engine, here keeping
// each channel's handler by name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
