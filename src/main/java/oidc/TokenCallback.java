package oidc;

import g.a.a.d_2;
import g.a.a.g_2;
import g.a.a.r;

import io.flutter.plugin.common.MethodChannel;

/**
 * Replies exactly once per callback: success when a token response exists, otherwise an
 * "EXCEPTION" error.
 */
public final class TokenCallback implements g_2.b_2 {
    public final MethodChannel.Result result;

    public TokenCallback(MethodChannel.Result _result) {
        result = _result;
    }

    @Override
    public void a(r tokenResponse, d_2 authException) {
        handleTokenResult(tokenResponse, authException);
    }

    /**
     * A response without an expiry still counts as success, with an empty map. A null exception
     * gives the detail "null".
     */
    public final void handleTokenResult(r tokenResponse, d_2 authException) {
        OidcPlugin.helper.logTokenResponse(tokenResponse);
        OidcPlugin.helper.logAuthException(authException);
        if (tokenResponse != null) {
            result.success(OidcPlugin.helper.tokenResponseToMap(tokenResponse));
        } else {
            result.error("EXCEPTION", "Failed to obtain token", String.valueOf(authException));
        }
    }
}
