/*
 * Robolectric tests of the OIDC plugin against a SignInServer started before each test and stopped
 * after it. The client arguments are built straight from the server's two endpoints, without
 * calling getConfiguration. Each sign-in goes through Example's helpers, which read the
 * authorization activity the plugin started and answer it with request code 100. Most tests check
 * reply codes, messages and details, and the claims decoded from returned ID tokens.
 */
package oidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import example.Example;
import example.Example.Reply;
import io.flutter.plugin.common.HostRegistrar;
import signin.SignInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OidcPluginTest {
    private HostRegistrar host;
    private SignInServer signIn;
    private Map<String, Object> client;

    @Before
    public void setUp() throws Exception {
        host = Example.startHost();
        signIn = new SignInServer(Example.CLIENT_ID, Example.CLIENT_SECRET);
        client = Example.clientArgs(Map.of("authorizationEndpoint", signIn.issuer + "/authorize", "tokenEndpoint", signIn.issuer + "/token"));
    }

    @After
    public void tearDown() {
        signIn.stop();
    }

    private Reply send(String method, Map<String, Object> arguments) {
        return Example.send(host, Example.OIDC, method, arguments);
    }

    private Map<?, ?> signIn() throws Exception {
        return (Map<?, ?>) Example.getAccessToken(host, client).value;
    }

    /**
     * An ID token's claims are its middle dot-separated part, decoded from base64url and parsed as
     * JSON.
     */
    private static JSONObject claims(Object idToken) throws Exception {
        return new JSONObject(new String(Base64.decode(idToken.toString().split("\\.")[1], Base64.URL_SAFE)));
    }

    @Test
    public void registrationAnswersOnTheChannelAndHearsActivityResults() {
        // A method the plugin doesn't know gets notImplemented. A cancelled authorization is taken
        // by the plugin's listener and answered at once.
        assertTrue(send("logout", client).notImplemented);
        Reply reply = send("getAccessToken", client);
        assertTrue(host.onActivityResult(100, Activity.RESULT_CANCELED, null));
        assertEquals("Failed to obtain code", reply.message);
    }

    @Test
    public void getConfigurationGivesTheIssuersEndpoints() throws Exception {
        // The reply comes after a fetch, so it is awaited; it holds only the two endpoints.
        Reply reply = send("getConfiguration", Example.args("issuer", signIn.issuer)).await();
        assertEquals(Map.of("authorizationEndpoint", signIn.issuer + "/authorize", "tokenEndpoint", signIn.issuer + "/token"), reply.value);
    }

    @Test
    public void getConfigurationRejectsOtherIssuersAndReportsAFailedFetch() throws Exception {
        // A missing issuer and an http issuer are refused at once with USAGE. An https issuer that
        // nothing answers on fails later with EXCEPTION.
        assertEquals("USAGE", send("getConfiguration", Example.args()).code);
        assertEquals("USAGE", send("getConfiguration", Example.args("issuer", "http://localhost")).code);
        Reply unreachable = send("getConfiguration", Example.args("issuer", "https://localhost:1")).await();
        assertEquals("EXCEPTION", unreachable.code);
        assertEquals("Unable to get configuration", unreachable.message);
    }

    @Test
    public void getAccessTokenExchangesTheCodeForTokens() throws Exception {
        Map<?, ?> tokens = signIn();
        // The reply has four entries. The expiry is a string of epoch seconds within a minute of
        // an hour from now, and without a loginHint the subject is user.
        assertEquals(4, tokens.size());
        assertFalse(((String) tokens.get("accessToken")).isEmpty());
        long expiry = Long.parseLong((String) tokens.get("accessTokenExpirationTimeSeconds"));
        assertEquals(System.currentTimeMillis() / 1000 + 3600, expiry, 60);
        assertEquals("user", claims(tokens.get("idToken")).getString("sub"));
    }

    @Test
    public void theAuthorizationCodeStaysOutOfTheLog() throws Exception {
        // The sign-in is driven step by step so the code can be taken from the redirect and looked
        // for in every line logged under the oidc tag.
        Reply reply = send("getAccessToken", client);
        Intent data = Example.authorizationResult(host);
        host.onActivityResult(100, Activity.RESULT_OK, data);
        reply.await();
        String code = data.getData().getQueryParameter("code");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("oidc")) {
            assertFalse(item.msg, item.msg.contains(code));
        }
    }

    @Test
    public void refreshAccessTokenGivesNewTokens() throws Exception {
        Map<?, ?> tokens = signIn();
        client.put("refreshToken", tokens.get("refreshToken"));
        Map<?, ?> refreshed = (Map<?, ?>) send("refreshAccessToken", client).await().value;
        // A refresh gives a new access token and the same four entries.
        assertFalse(tokens.get("accessToken").equals(refreshed.get("accessToken")));
        assertEquals(4, refreshed.size());
    }

    @Test
    public void updateTokenWithMfaClaimSendsTheTotp() throws Exception {
        client.put("refreshToken", signIn().get("refreshToken"));
        client.put("totp", "123456");
        Map<?, ?> updated = (Map<?, ?>) send("updateTokenWithMfaClaim", client).await().value;
        assertEquals("user", claims(updated.get("idToken")).getString("sub"));
        // An empty totp counts as none and is refused at once with details No totp.
        client.put("totp", "");
        assertEquals("No totp", send("updateTokenWithMfaClaim", client).details);
    }

    @Test
    public void missingValuesGiveUsageForSignInAndInternalForRefresh() {
        // The refresh token is unknown too, yet each method reports the missing secret. It answers
        // USAGE for getAccessToken and INTERNAL for the other two, both with details No
        // clientSecret.
        client.put("refreshToken", "unknown");
        client.remove("clientSecret");
        for (String method : new String[] {"getAccessToken", "refreshAccessToken", "updateTokenWithMfaClaim"}) {
            Reply reply = send(method, client);
            assertEquals(method.equals("getAccessToken") ? "USAGE" : "INTERNAL", reply.code);
            assertEquals("No clientSecret", reply.details);
        }
        client.put("clientSecret", Example.CLIENT_SECRET);
        client.put("totp", "123456");
        // A totp without a loginHint is refused.
        assertEquals("No loginHint for totp", send("getAccessToken", client).details);
    }

    @Test
    public void authorizationRequestCarriesCobrandAndAcrValuesButNoEmptyPrompt() throws Exception {
        client.putAll(Example.args("loginHint", "alice", "totp", "123456"));
        Reply reply = send("getAccessToken", client);
        // peek leaves the started activity in place for completeAuthorization below.
        Intent started = shadowOf(host.activity()).peekNextStartedActivityForResult().intent;
        Uri url = ((Intent) started.getParcelableExtra("authIntent")).getData();
        assertEquals("example", url.getQueryParameter("cobrand"));
        // The totp becomes an acr value, and the empty prompt is left out of the URL rather than
        // sent empty.
        assertEquals("urn:centtrip:params:oauth:acr-value:totp:123456", url.getQueryParameter("acr_values"));
        assertEquals("alice", url.getQueryParameter("login_hint"));
        assertNull(url.getQueryParameter("prompt"));
        Example.completeAuthorization(host);
        JSONObject claims = claims(((Map<?, ?>) reply.await().value).get("idToken"));
        // The subject follows the loginHint.
        assertEquals("alice", claims.getString("sub"));
    }

    @Test
    public void anErrorRedirectGivesNoCode() throws Exception {
        // An unknown client id makes the server redirect with an error, so no code reaches the
        // token exchange.
        client.put("clientId", "unknown");
        Reply reply = Example.getAccessToken(host, client);
        assertEquals("EXCEPTION", reply.code);
        assertEquals("Failed to obtain code", reply.message);
    }

    @Test
    public void onlyThePendingRequestIsAnsweredAndOnce() throws Exception {
        Reply reply = send("getAccessToken", client);
        // A result under another request code isn't taken and the matching one is. A repeat of the
        // matching one finds nothing pending, so the reply is answered once.
        assertFalse(host.onActivityResult(101, Activity.RESULT_OK, null));
        assertTrue(Example.completeAuthorization(host));
        assertFalse(host.onActivityResult(100, Activity.RESULT_OK, null));
        reply.await();
        assertEquals(1, reply.count);
    }

    @Test
    public void aWrongClientSecretGetsNoToken() throws Exception {
        // The authorization still yields a code; the wrong secret fails at the token exchange.
        client.put("clientSecret", "wrong");
        Reply reply = Example.getAccessToken(host, client);
        assertEquals("EXCEPTION", reply.code);
        assertEquals("Failed to obtain token", reply.message);
    }
}
