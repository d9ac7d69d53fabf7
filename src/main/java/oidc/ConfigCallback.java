package oidc;

import g.a.a.d_2;
import g.a.a.h_2;

import io.flutter.plugin.common.MethodChannel;

/**
 * Replies exactly once per callback: the endpoint map on success, otherwise an "EXCEPTION" error.
 */
public final class ConfigCallback implements h_2.b_2 {
    public final MethodChannel.Result result;

    public ConfigCallback(MethodChannel.Result _result) {
        result = _result;
    }

    @Override
    public void a(h_2 configuration, d_2 authException) {
        handleConfigurationResult(configuration, authException);
    }

    /**
     * A configuration is treated as success even when an exception is also given. A null exception
     * gives the detail "null".
     */
    public final void handleConfigurationResult(h_2 configuration, d_2 authException) {
        OidcPlugin.helper.logServiceConfiguration(configuration);
        OidcPlugin.helper.logAuthException(authException);
        if (configuration != null) {
            result.success(OidcPlugin.helper.serviceConfigurationToMap(configuration));
        } else {
            result.error("EXCEPTION", "Unable to get configuration", String.valueOf(authException));
        }
    }
}
