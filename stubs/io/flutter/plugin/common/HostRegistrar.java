// Stand-in for the Flutter engine host: a Registrar and BinaryMessenger over a real Activity. It
// delivers a call to a channel as the Dart side would and hands activity results to the listeners.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HostRegistrar implements PluginRegistry.Registrar, BinaryMessenger {
    private final Activity activity;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<PluginRegistry.ActivityResultListener> listeners = new ArrayList<>();

    public HostRegistrar(Activity activity) {
        this.activity = activity;
    }

    @Override
    public BinaryMessenger messenger() {
        return this;
    }

    @Override
    public Context context() {
        return activity;
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers notImplemented, as the engine does. */
    public void send(String channel, String method, Map<String, Object> arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Returns whether a listener took the result; the first that does ends the round. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginRegistry.ActivityResultListener listener : listeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
