/*
 * Connects Flutter method-channel calls to the AppAuth library for OpenID Connect on Android.
 * onMethodCall dispatches by name to discovery, an interactive code flow, a token refresh, or a
 * refresh that adds a totp value. Each of these checks its arguments and answers with an error on
 * the first bad one. The interactive flow starts a browser activity and keeps its result and
 * client secret in fields until onActivityResult exchanges the returned code for tokens. Every
 * exchange goes through performTokenRequest and a TokenCallback. The static Helper builds
 * configurations, converts library objects to maps and logs them, showing codes and tokens only as
 * lengths.
 */
package oidc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OIDC Flutter plugin.
 */
public final class OidcPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener {

    private static final String LOG_TAG = "oidc";
    /**
     * One shared instance, used by this plugin and by ConfigCallback and TokenCallback through
     * OidcPlugin.helper. Helper has no fields, so sharing it carries no state.
     */
    public static final Helper helper = new Helper();

    public final PluginRegistry.Registrar registrar;
    /**
     * Result of the getAccessToken call whose browser activity is still running. It is set just
     * before the activity starts and cleared once onActivityResult handles request code 100. Only
     * one is held, so a second getAccessToken before the first returns replaces it.
     */
    public Result pendingResult;
    /**
     * Client secret saved alongside pendingResult, because the activity result carries only the
     * authorization response while the code exchange still needs the secret.
     */
    public String pendingClientSecret;

    /**
     * Registration entry point. It delegates to Helper.register, which creates the channel and the
     * plugin instance.
     */
    public static final void register(PluginRegistry.Registrar registrar) {
        helper.register(registrar);
    }

    public OidcPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        String method = call.method;
        // A null method name is answered here because a switch on a null String throws
        // NullPointerException.
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
        // Arguments are read by key. A key the call does not carry reads as null, which the called
        // method then reports as an error.
        case "getConfiguration":
            fetchConfiguration(result, call.<String>argument("issuer"));
            break;
        case "getAccessToken":
            getAccessToken(
                    result,
                    call.<String>argument("authorizationEndpoint"),
                    call.<String>argument("tokenEndpoint"),
                    call.<String>argument("clientId"),
                    call.<String>argument("clientSecret"),
                    call.<String>argument("scopes"),
                    call.<String>argument("prompt"),
                    call.<String>argument("cobrand"),
                    call.<String>argument("redirectUrl"),
                    call.<String>argument("loginHint"),
                    call.<String>argument("totp"));
            break;
        case "refreshAccessToken":
            refreshAccessToken(
                    result,
                    call.<String>argument("authorizationEndpoint"),
                    call.<String>argument("tokenEndpoint"),
                    call.<String>argument("clientId"),
                    call.<String>argument("clientSecret"),
                    call.<String>argument("refreshToken"),
                    call.<String>argument("redirectUrl"));
            break;
        case "updateTokenWithMfaClaim":
            updateTokenWithMfaClaim(
                    result,
                    call.<String>argument("authorizationEndpoint"),
                    call.<String>argument("tokenEndpoint"),
                    call.<String>argument("clientId"),
                    call.<String>argument("clientSecret"),
                    call.<String>argument("refreshToken"),
                    call.<String>argument("redirectUrl"),
                    call.<String>argument("totp"));
            break;
        default:
            result.notImplemented();
        }
    }

    /**
     * Only starts the fetch. ConfigCallback answers the result later, unless the issuer check
     * fails first.
     */
    public final void fetchConfiguration(final Result result, String issuer) {
        if (issuer == null || issuer.equals("") || !issuer.startsWith("https://")) {
            Log.w(LOG_TAG, "Invalid issuer");
            result.error("USAGE", "Unable to get configuration", "Invalid issuer");
            return;
        }
        Uri uri = Uri.parse(issuer);
        // fetchFromIssuer retrieves the issuer's discovery document in the background and calls
        // ConfigCallback when it finishes, so this method returns before the result is answered.
        AuthorizationServiceConfiguration.fetchFromIssuer(uri, new ConfigCallback(result));
    }

    /**
     * Starts the authorization code flow. Any failed check answers at once with a USAGE or
     * INTERNAL error. Otherwise the result is answered later, from onActivityResult or
     * TokenCallback.
     */
    public final void getAccessToken(final Result result,
            String authorizationEndpoint,
            String tokenEndpoint,
            String clientId,
            String clientSecret,
            String scopes,
            String prompt,
            String cobrand,
            String redirectUrl,
            String loginHint,
            String totp) {
        if (authorizationEndpoint == null || authorizationEndpoint.equals("")) {
            Log.w(LOG_TAG, "No authorizationEndpoint");
            result.error("USAGE", "Unable to get token", "No authorizationEndpoint");
            return;
        }
        if (tokenEndpoint == null || tokenEndpoint.equals("")) {
            Log.w(LOG_TAG, "No tokenEndpoint");
            result.error("USAGE", "Unable to get token", "No tokenEndpoint");
            return;
        }
        if (clientId == null || clientId.equals("")) {
            Log.w(LOG_TAG, "No clientId");
            result.error("USAGE", "Unable to get token", "No clientId");
            return;
        }
        if (clientSecret == null || clientSecret.equals("")) {
            Log.w(LOG_TAG, "Invalid clientSecret");
            result.error("USAGE", "Unable to get token", "No clientSecret");
            return;
        }
        if (scopes == null || scopes.equals("")) {
            Log.w(LOG_TAG, "No scopes");
            result.error("USAGE", "Unable to get token", "No scopes");
            return;
        }
        // prompt and cobrand may be empty but not null. An empty prompt is left off the request,
        // while an empty cobrand is still placed in the additional parameters.
        if (prompt == null) {
            Log.w(LOG_TAG, "No prompt");
            result.error("USAGE", "Unable to get token", "No prompt");
            return;
        }
        if (cobrand == null) {
            Log.w(LOG_TAG, "No cobrand");
            result.error("USAGE", "Unable to get token", "No cobrand");
            return;
        }
        if (redirectUrl == null || redirectUrl.equals("")) {
            Log.w(LOG_TAG, "No redirectUrl");
            result.error("USAGE", "Unable to get token", "No redirectUrl");
            return;
        }
        // A non-empty totp requires a non-empty loginHint. With no totp, loginHint stays optional.
        if (totp != null && !totp.equals("") && (loginHint == null || loginHint.equals(""))) {
            Log.w(LOG_TAG, "No loginHint for totp");
            result.error("USAGE", "Unable to get token", "No loginHint for totp");
            return;
        }

        // The configuration comes straight from the two given endpoints, so this flow makes no
        // discovery fetch.
        AuthorizationServiceConfiguration serviceConfig = helper.createServiceConfiguration(authorizationEndpoint, tokenEndpoint);
        helper.logServiceConfiguration(serviceConfig);
        // The activity is what launches the browser flow, and its result comes back through
        // onActivityResult.
        Activity activity = registrar.activity();
        if (activity == null) {
            Log.w(LOG_TAG, "! activity");
            result.error("INTERNAL", "Unable to get token", "No activity");
            return;
        }
        Context context = registrar.context();
        if (context == null) {
            Log.w(LOG_TAG, "! context");
            result.error("INTERNAL", "Unable to get token", "No context");
            return;
        }
        // A new AuthorizationService is created on each call, using the registrar's context.
        AuthorizationService authorizationService = new AuthorizationService(context);
        // Response type "code" asks for an authorization code, which onActivityResult later trades
        // at the token endpoint.
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfig,
                clientId,
                "code",
                Uri.parse(redirectUrl)
        );
        builder.setScope(scopes);
        // An empty prompt or hint is left off the request rather than sent as an empty value.
        if (!prompt.equals("")) {
            builder.setPrompt(prompt);
        }
        if (loginHint != null && !loginHint.equals("")) {
            builder.setLoginHint(loginHint);
        }

        // Without a totp, an immutable one-entry map holds only cobrand. With a totp, a
        // LinkedHashMap keeps cobrand ahead of acr_values in insertion order.
        Map<String, String> additionalParams;
        if (totp == null || totp.equals("")) {
            additionalParams = Collections.singletonMap("cobrand", cobrand);
        } else {
            additionalParams = new LinkedHashMap<>();
            additionalParams.put("cobrand", cobrand);
            // acr_values is the fixed URN prefix with the totp appended. For example, totp
            // "123456" gives that prefix ending in 123456.
            additionalParams.put("acr_values", "urn:centtrip:params:oauth:acr-value:totp:" + totp);
        }
        builder.setAdditionalParameters(additionalParams);

        AuthorizationRequest authRequest = builder.build();
        helper.logAuthRequest(authRequest);
        Intent authIntent = authorizationService.getAuthorizationRequestIntent(authRequest);
        helper.logIntent(authIntent);
        // Stored only after every check has passed, so an early return leaves the pending fields
        // untouched. They must be set before the activity starts, because onActivityResult reads
        // them.
        pendingResult = result;
        pendingClientSecret = clientSecret;
        // The request code is checked again in onActivityResult
        activity.startActivityForResult(authIntent, 100);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, String.format("onActivityResult() - requestCode: %d, resultCode: %d", requestCode, resultCode));
        if (requestCode != 100) {
            return false;
        }
        Result result = pendingResult;
        // With nothing pending, no flow from this plugin is waiting, so the event is declined.
        if (result == null) {
            Log.w(LOG_TAG, "! result");
            return false;
        }
        String clientSecret = pendingClientSecret;
        if (clientSecret == null) {
            Log.w(LOG_TAG, "! clientSecret");
            result.error("INTERNAL", "Unable to request token", "No clientSecret");
            return false;
        }
        // Both come from the returned intent. A null intent gives null for both, which leads to
        // the error branch with details "null".
        AuthorizationResponse authResponse = getAuthorizationResponse(data);
        AuthorizationException authException = getAuthorizationException(data);
        helper.logIntent(data);
        helper.logAuthResponse(authResponse);
        helper.logAuthException(authException);
        if (authResponse != null) {
            // createTokenExchangeRequest builds an authorization_code grant from the returned
            // code, reusing the client id and redirect URI of the original request.
            TokenRequest tokenRequest = authResponse.createTokenExchangeRequest();
            performTokenRequest(result, tokenRequest, clientSecret);
        } else {
            result.error("EXCEPTION", "Failed to obtain code", String.valueOf(authException));
        }
        // Cleared after the hand-off, since performTokenRequest and TokenCallback already hold the
        // result and secret. A later activity result with code 100 then finds nothing pending.
        pendingResult = null;
        pendingClientSecret = null;
        return true;
    }

    /**
     * Exchanges a refresh token for new tokens. No grant type is set, so AppAuth infers the
     * refresh_token grant from the refresh token. Unlike getAccessToken, bad arguments here are
     * reported as INTERNAL errors.
     */
    public final void refreshAccessToken(final Result result,
            String authorizationEndpoint,
            String tokenEndpoint,
            String clientId,
            String clientSecret,
            String refreshToken,
            String redirectUrl) {
        if (authorizationEndpoint == null || authorizationEndpoint.equals("")) {
            Log.w(LOG_TAG, "! authorizationEndpoint");
            result.error("INTERNAL", "Unable to refresh token", "No authorizationEndpoint");
            return;
        }
        if (tokenEndpoint == null || tokenEndpoint.equals("")) {
            Log.w(LOG_TAG, "! tokenEndpoint");
            result.error("INTERNAL", "Unable to refresh token", "No tokenEndpoint");
            return;
        }
        // Built before the client checks, but used only once all of them pass.
        AuthorizationServiceConfiguration serviceConfig = helper.createServiceConfiguration(authorizationEndpoint, tokenEndpoint);
        helper.logServiceConfiguration(serviceConfig);
        if (clientId == null || clientId.equals("")) {
            Log.w(LOG_TAG, "! clientId");
            result.error("INTERNAL", "Unable to refresh token", "No clientId");
            return;
        }
        if (clientSecret == null || clientSecret.equals("")) {
            Log.w(LOG_TAG, "! clientSecret");
            result.error("INTERNAL", "Unable to refresh token", "No clientSecret");
            return;
        }
        if (refreshToken == null || refreshToken.equals("")) {
            Log.w(LOG_TAG, "! refreshToken");
            result.error("INTERNAL", "Unable to refresh token", "No refreshToken");
            return;
        }
        if (redirectUrl == null || redirectUrl.equals("")) {
            Log.w(LOG_TAG, "! redirectUrl");
            result.error("INTERNAL", "Unable to refresh token", "No redirectUrl");
            return;
        }
        // The configuration supplies the token endpoint. The redirect URI and refresh token go
        // into the request body.
        TokenRequest.Builder builder = new TokenRequest.Builder(serviceConfig, clientId);
        builder.setRedirectUri(Uri.parse(redirectUrl));
        builder.setRefreshToken(refreshToken);
        TokenRequest tokenRequest = builder.build();
        performTokenRequest(result, tokenRequest, clientSecret);
    }

    /**
     * Works like refreshAccessToken, but with a custom grant type and the totp sent as an extra
     * token-request parameter named "totp". Every argument, totp included, must be non-empty.
     */
    public final void updateTokenWithMfaClaim(final Result result,
            String authorizationEndpoint,
            String tokenEndpoint,
            String clientId,
            String clientSecret,
            String refreshToken,
            String redirectUrl,
            String totp) {
        if (authorizationEndpoint == null || authorizationEndpoint.equals("")) {
            Log.w(LOG_TAG, "! authorizationEndpoint");
            result.error("INTERNAL", "Unable to refresh token", "No authorizationEndpoint");
            return;
        }
        if (tokenEndpoint == null || tokenEndpoint.equals("")) {
            Log.w(LOG_TAG, "! tokenEndpoint");
            result.error("INTERNAL", "Unable to refresh token", "No tokenEndpoint");
            return;
        }
        AuthorizationServiceConfiguration serviceConfig = helper.createServiceConfiguration(authorizationEndpoint, tokenEndpoint);
        helper.logServiceConfiguration(serviceConfig);
        if (clientId == null || clientId.equals("")) {
            Log.w(LOG_TAG, "! clientId");
            result.error("INTERNAL", "Unable to refresh token", "No clientId");
            return;
        }
        if (clientSecret == null || clientSecret.equals("")) {
            Log.w(LOG_TAG, "! clientSecret");
            result.error("INTERNAL", "Unable to refresh token", "No clientSecret");
            return;
        }
        if (refreshToken == null || refreshToken.equals("")) {
            Log.w(LOG_TAG, "! refreshToken");
            result.error("INTERNAL", "Unable to refresh token", "No refreshToken");
            return;
        }
        if (redirectUrl == null || redirectUrl.equals("")) {
            Log.w(LOG_TAG, "! redirectUrl");
            result.error("INTERNAL", "Unable to refresh token", "No redirectUrl");
            return;
        }
        if (totp == null || totp.equals("")) {
            Log.w(LOG_TAG, "! totp");
            result.error("INTERNAL", "Unable to refresh token", "No totp");
            return;
        }
        TokenRequest.Builder builder = new TokenRequest.Builder(serviceConfig, clientId);
        builder.setRedirectUri(Uri.parse(redirectUrl));
        // The grant type is set before the refresh token, and both are set before build() makes
        // the request.
        builder.setGrantType("urn:centtrip:params:oauth:grant-type:refresh_token_mfa");
        builder.setRefreshToken(refreshToken);
        // An immutable one-entry map, since totp is the only extra parameter.
        Map<String, String> additionalParams = Collections.singletonMap("totp", totp);
        builder.setAdditionalParameters(additionalParams);

        TokenRequest tokenRequest = builder.build();
        performTokenRequest(result, tokenRequest, clientSecret);
    }

    /**
     * Shared last step of every token exchange. It logs the request, then sends it in the
     * background with the client secret, and TokenCallback answers the result. A null context
     * answers at once with an INTERNAL error instead.
     */
    public final void performTokenRequest(final Result result, TokenRequest tokenRequest, String clientSecret) {
        helper.logTokenRequest(tokenRequest);
        Context context = registrar.context();
        if (context == null) {
            Log.w(LOG_TAG, "! context");
            result.error("INTERNAL", "Unable to request token", "No context");
            return;
        }
        // ClientSecretPost sends client_id and client_secret as form fields in the request body
        // rather than in an Authorization header.
        ClientSecretPost clientSecretPost = new ClientSecretPost(clientSecret);
        AuthorizationService authorizationService = new AuthorizationService(context);
        authorizationService.performTokenRequest(tokenRequest, clientSecretPost, new TokenCallback(result));
    }

    /**
     * A null intent returns null instead of calling AuthorizationResponse.fromIntent.
     */
    public final AuthorizationResponse getAuthorizationResponse(Intent intent) {
        if (intent == null) {
            return null;
        }
        return AuthorizationResponse.fromIntent(intent);
    }

    /**
     * A null intent returns null instead of calling AuthorizationException.fromIntent.
     */
    public final AuthorizationException getAuthorizationException(Intent intent) {
        if (intent == null) {
            return null;
        }
        return AuthorizationException.fromIntent(intent);
    }

    /**
     * Logging and conversion helpers shared by the plugin and its callbacks.
     */
    public static final class Helper {
        /**
         * Builds a configuration from explicit endpoints without any discovery fetch. Uri.parse
         * does not validate the strings.
         */
        public final AuthorizationServiceConfiguration createServiceConfiguration(String authorizationEndpoint, String tokenEndpoint) {
            Uri authorizationUri = Uri.parse(authorizationEndpoint);
            Uri tokenUri = Uri.parse(tokenEndpoint);
            return new AuthorizationServiceConfiguration(authorizationUri, tokenUri);
        }

        public final void logServiceConfiguration(AuthorizationServiceConfiguration configuration) {
            if (configuration == null) {
                return;
            }
            Log.d(LOG_TAG, String.format("%s\n  .%s: %s\n  .%s: %s", "serviceConfiguration", "authorizationEndpoint", configuration.authorizationEndpoint, "tokenEndpoint", configuration.tokenEndpoint));
        }

        /**
         * Logs the intent, its action, its data and its extras. The data string, each fragment
         * pair and the extras text are logged only as lengths.
         */
        public final void logIntent(Intent intent) {
            if (intent == null) {
                return;
            }
            Log.d(LOG_TAG, String.format("intent: %s", intent.toString()));

            String action = intent.getAction();
            if (action != null) {
                Log.d(LOG_TAG, String.format("action: %s", action));
            }

            String dataString = intent.getDataString();
            if (dataString != null) {
                Log.d(LOG_TAG, String.format("getDataString: %s", redact(dataString)));

                // Logs the length of each key-value pair after "#". Limit -1 keeps trailing empty
                // entries, so "a=1&b=2&" logs "(3 chars)", "(3 chars)" and "(0 chars)".
                int hash = dataString.indexOf("#");
                // -1 means the data has no "#", so no pairs are logged.
                if (hash > -1) {
                    String kvpList = dataString.substring(hash + 1);
                    for (String part : kvpList.split("&", -1)) {
                        Log.d(LOG_TAG, String.format("KVP: %s", redact(part)));
                    }
                }
            }

            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d(LOG_TAG, String.format("extras: %s", redact(extras.toString())));
            }
        }

        /**
         * Logs the request fields in plain text. additionalParameters entries are joined with ", "
         * using each entry's toString.
         */
        public final void logAuthRequest(AuthorizationRequest authRequest) {
            if (authRequest == null) {
                return;
            }
            Log.d(LOG_TAG, String.format("%s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: [%s]",
                    "authRequest",
                    "clientId", authRequest.clientId,
                    "loginHint", authRequest.loginHint,
                    "prompt", authRequest.prompt,
                    "redirectUri", authRequest.redirectUri,
                    "responseType", authRequest.responseType,
                    "additionalParameters", TextUtils.join(", ", authRequest.additionalParameters.entrySet())
            ));
        }

        public final void logAuthResponse(AuthorizationResponse authResponse) {
            if (authResponse == null) {
                return;
            }
            Log.d(LOG_TAG, String.format("%s\n  .%s: %s",
                    "authResponse",
                    "authorizationCode", redact(authResponse.authorizationCode)
            ));
        }

        public final void logAuthException(AuthorizationException authException) {
            if (authException == null) {
                return;
            }
            // Logged at warning level, unlike the other helpers, which log at debug level.
            Log.w(LOG_TAG, String.format("AuthorizationException: %s", authException.toString()));
        }

        /**
         * Only the authorization code is shown as a length. For a refresh, it is null and logs as
         * "(null)".
         */
        public final void logTokenRequest(TokenRequest tokenRequest) {
            if (tokenRequest == null) {
                return;
            }
            Log.d(LOG_TAG, String.format("%s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s",
                    "tokenRequest",
                    "grantType", tokenRequest.grantType,
                    "authorizationCode", redact(tokenRequest.authorizationCode),
                    "clientId", tokenRequest.clientId,
                    "redirectUri", tokenRequest.redirectUri
            ));
        }

        /**
         * Access, refresh and id tokens are logged only as lengths. The expiry time is logged as
         * is.
         */
        public final void logTokenResponse(TokenResponse tokenResponse) {
            if (tokenResponse == null) {
                return;
            }
            Log.d(LOG_TAG, String.format("%s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s\n"
                            + "  .%s: %s",
                    "tokenResponse",
                    "accessToken", redact(tokenResponse.accessToken),
                    "accessTokenExpirationTime", tokenResponse.accessTokenExpirationTime,
                    "refreshToken", redact(tokenResponse.refreshToken),
                    "idToken", redact(tokenResponse.idToken)
            ));
        }

        /**
         * Null gives "(null)". Otherwise, for example, a 43-character token gives "(43 chars)".
         */
        public final String redact(String longString) {
            if (longString == null) {
                return "(null)";
            }
            // Codes and tokens are secrets, so only their length is logged
            return String.format("(%d chars)", longString.length());
        }

        /**
         * Called only from ConfigCallback, after its null check. Each endpoint Uri is stored under
         * a fixed key in its string form.
         */
        public final HashMap<String, String> serviceConfigurationToMap(AuthorizationServiceConfiguration configuration) {
            HashMap<String, String> result = new HashMap<>();
            result.put("authorizationEndpoint", configuration.authorizationEndpoint.toString());
            result.put("tokenEndpoint", configuration.tokenEndpoint.toString());
            return result;
        }

        public final HashMap<String, String> tokenResponseToMap(TokenResponse tokenResponse) {
            HashMap<String, String> result = new HashMap<>();
            Long expiry = tokenResponse.accessTokenExpirationTime;
            // Without an expiry, the map is returned empty, so no tokens are sent even if present.
            if (expiry == null) {
                Log.w(LOG_TAG, "! expiryMillis");
                return result;
            }
            // Integer division of the expiry in milliseconds. For example, 3,600,999 ms gives 3600
            // seconds.
            long expirySeconds = expiry / 1000;
            // Null token strings become "" so every key is present once an expiry exists.
            result.put("accessToken", tokenResponse.accessToken != null ? tokenResponse.accessToken : "");
            result.put("accessTokenExpirationTimeSeconds", String.valueOf(expirySeconds));
            result.put("idToken", tokenResponse.idToken != null ? tokenResponse.idToken : "");
            result.put("refreshToken", tokenResponse.refreshToken != null ? tokenResponse.refreshToken : "");
            return result;
        }

        /**
         * One plugin instance is both the channel's call handler and an activity-result listener.
         * Its pending fields are what link getAccessToken to onActivityResult.
         */
        public final void register(PluginRegistry.Registrar registrar) {
            MethodChannel channel = new MethodChannel(registrar.messenger(), "com.centtrip.plugins/oidc");
            OidcPlugin instance = new OidcPlugin(registrar);
            channel.setMethodCallHandler(instance);
            registrar.addActivityResultListener(instance);
        }
    }
}
