/*
 * Passes the result of a background token request back to a Flutter method-channel result. A token
 * response is logged and sent as a map of token strings. If there is none, an error with the
 * exception text is sent.
 */
package oidc;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import io.flutter.plugin.common.MethodChannel;

public final class TokenCallback implements AuthorizationService.TokenResponseCallback {
    public final MethodChannel.Result result;

    public TokenCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
        handleTokenResult(tokenResponse, authException);
    }

    public final void handleTokenResult(TokenResponse tokenResponse, AuthorizationException authException) {
        OidcPlugin.helper.logTokenResponse(tokenResponse);
        OidcPlugin.helper.logAuthException(authException);
        if (tokenResponse != null) {
            // The map may be empty when the response carries no expiry time, because
            // tokenResponseToMap then returns nothing.
            result.success(OidcPlugin.helper.tokenResponseToMap(tokenResponse));
        } else {
            result.error("EXCEPTION", "Failed to obtain token", String.valueOf(authException));
        }
    }
}
