/*
 * Delivers the result of a background OIDC discovery fetch to a Flutter method-channel result. A
 * configuration that was found is logged and sent as a map of its two endpoints. If none was
 * found, an error carrying the exception text is sent.
 */
package oidc;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

import io.flutter.plugin.common.MethodChannel;

public final class ConfigCallback implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    public final MethodChannel.Result result;

    public ConfigCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration configuration, AuthorizationException authException) {
        handleConfigurationResult(configuration, authException);
    }

    public final void handleConfigurationResult(AuthorizationServiceConfiguration configuration, AuthorizationException authException) {
        OidcPlugin.helper.logServiceConfiguration(configuration);
        OidcPlugin.helper.logAuthException(authException);
        if (configuration != null) {
            result.success(OidcPlugin.helper.serviceConfigurationToMap(configuration));
        } else {
            // String.valueOf turns a null exception into the text "null", so the error details are
            // never null.
            result.error("EXCEPTION", "Unable to get configuration", String.valueOf(authException));
        }
    }
}
