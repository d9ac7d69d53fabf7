/*
 * Starts a host with both plugins, runs each channel method in turn and prints the replies. It
 * first does geocoder lookups against three added places, then an OIDC sign-in against a
 * SignInServer (configuration, two access tokens, a refresh and the MFA update), then the two
 * auto-start checks. The other tests share its static helpers: send returns a Reply at once, and
 * await waits for a reply that comes later. getAccessToken drives a whole authorization: it reads
 * the activity the plugin started, fetches the authorization page itself and hands the redirect
 * back as the activity result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;

import app.autostart.AutoStartChecker;
import app.geocoder.GeocoderPlugin;
import device.ShadowGeocoder;
import io.flutter.plugin.common.HostRegistrar;
import io.flutter.plugin.common.MethodChannel;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import oidc.OidcPlugin;
import signin.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The host's part of a Flutter app: registers both plugins as a registrant would, sends each method
 * over the channels and prints the replies. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Channel names the plugins register under. The host routes each call by exact name and
     * answers notImplemented to any other name.
     */
    public static final String GEOCODER = "com.centtrip.plugins/geocoder";
    public static final String OIDC = "com.centtrip.plugins/oidc";
    /**
     * The client the SignInServer is built with and that clientArgs sends. A different secret gets
     * no token.
     */
    public static final String CLIENT_ID = "example-app";
    public static final String CLIENT_SECRET = "example-secret";

    @Test
    public void run() throws Exception {
        HostRegistrar host = startHost();
        ShadowGeocoder.addPlace(place("Tower Bridge", "London", 51.5055, -0.0754));
        ShadowGeocoder.addPlace(place("Eiffel Tower", "Paris", 48.8584, 2.2945));
        ShadowGeocoder.addPlace(place("Brandenburg Gate", "Berlin", 52.5163, 13.3777));
        // Geocoder replies arrive within send, so these calls need no await.
        print("findAddress near Tower Bridge", send(host, GEOCODER, "findAddress", args("latitude", 51.5, "longitude", -0.08, "maxResults", 2)));
        print("findCoordinates paris", send(host, GEOCODER, "findCoordinates", args("query", "paris", "maxResults", 5)));
        print("findCoordinates with maxResults 0", send(host, GEOCODER, "findCoordinates", args("query", "paris", "maxResults", 0)));

        SignInServer signIn = new SignInServer(CLIENT_ID, CLIENT_SECRET);
        try {
            // The configuration comes back later, so the reply is awaited before its value is
            // read.
            Reply configuration = send(host, OIDC, "getConfiguration", args("issuer", signIn.issuer)).await();
            print("getConfiguration", configuration);
            Map<String, Object> client = clientArgs(configuration.value);
            print("getAccessToken", getAccessToken(host, client));
            // A totp needs a loginHint, and both go into the authorization request.
            client.putAll(args("loginHint", "alice", "totp", "123456"));
            Reply token = getAccessToken(host, client);
            print("getAccessToken with totp and loginHint", token);
            // The refresh token from the latest sign-in feeds the refresh and the MFA update; the
            // MFA update also sends the totp added above.
            client.put("refreshToken", ((Map<?, ?>) token.value).get("refreshToken"));
            print("refreshAccessToken", send(host, OIDC, "refreshAccessToken", client).await());
            print("updateTokenWithMfaClaim", send(host, OIDC, "updateTokenWithMfaClaim", client).await());
            // An http issuer is refused at once, so this reply isn't awaited.
            print("getConfiguration for an http issuer", send(host, OIDC, "getConfiguration", args("issuer", "http://localhost")));
        } finally {
            // Stops the server even when a step throws.
            signIn.stop();
        }

        print("isAutoStartEnabled", AutoStartChecker.isAutoStartEnabled(host.context()));
        print("isBrandAutoStartEnabled", AutoStartChecker.isBrandAutoStartEnabled(host.context()));
    }

    /** An activity, the host registrar over it, and both plugins registered through their own starts. */
    public static HostRegistrar startHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The browser must be known to the package manager before any authorization starts.
        installBrowser(shadowOf(activity.getPackageManager()));
        HostRegistrar host = new HostRegistrar(activity);
        // Each plugin registers through its own entry point. The host keeps their handlers by
        // channel name and also keeps the OIDC plugin as an activity result listener.
        GeocoderPlugin.registerWith(host);
        OidcPlugin.register(host);
        return host;
    }

    /** AppAuth opens the authorization page only where the device has a browser. */
    private static void installBrowser(ShadowPackageManager packageManager) throws Exception {
        // AppAuth reads a browser's signatures, so one is set. The browser's activity must handle
        // VIEW with BROWSABLE for both http and https to count as a browser.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "example.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        packageManager.installPackage(browser);
        ComponentName component = new ComponentName(browser.packageName, "example.browser.Browser");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    public static Address place(String featureName, String locality, double latitude, double longitude) {
        // Only the feature name, locality and coordinates are set; the other address fields stay
        // unset.
        Address address = new Address(Locale.UK);
        address.setFeatureName(featureName);
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * Reads alternating keys and values, so args("query", "paris") gives {query=paris}. An odd
     * count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and
     * no arguments give an empty map.
     */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    /** The arguments the app sends for its client to the endpoints that getConfiguration gave. */
    public static Map<String, Object> clientArgs(Object endpoints) {
        // Copies the endpoints so the given map, which is immutable in OidcPluginTest, is never
        // changed. The client keys then overwrite any endpoint of the same name, and the empty
        // prompt is sent as it is.
        Map<String, Object> arguments = new HashMap<>((Map<String, ?>) endpoints);
        arguments.putAll(args("clientId", CLIENT_ID, "clientSecret", CLIENT_SECRET, "scopes", "openid",
                "prompt", "", "cobrand", "example", "redirectUrl", "example.app:/oauth2redirect"));
        return arguments;
    }

    public static Reply send(HostRegistrar host, String channel, String method, Map<String, Object> arguments) {
        // A handler that answers at once has already filled the reply when it is returned. Others
        // fill it later, so read those only after await.
        Reply reply = new Reply();
        host.send(channel, method, arguments, reply);
        return reply;
    }

    public static Reply getAccessToken(HostRegistrar host, Map<String, Object> arguments) throws Exception {
        // The order matters: the call starts the authorization activity, completeAuthorization
        // then reads and answers it, and only after that can the token exchange finish.
        Reply reply = send(host, OIDC, "getAccessToken", arguments);
        completeAuthorization(host);
        return reply.await();
    }

    /** Hands the result of the authorization the plugin started to the host with request code 100. */
    public static boolean completeAuthorization(HostRegistrar host) throws Exception {
        // Returns whether a listener took the result, which is false when no authorization is
        // pending.
        return host.onActivityResult(100, Activity.RESULT_OK, authorizationResult(host));
    }

    /**
     * Plays the browser and AppAuth's redirect activity, whose result carries the redirect as its
     * data.
     */
    public static Intent authorizationResult(HostRegistrar host) throws Exception {
        // Takes the activity the plugin started for a result, so a second call won't see it.
        // AppAuth puts the browser intent and the serialized request in its extras.
        Intent started = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        Intent browser = started.getParcelableExtra("authIntent");
        HttpURLConnection connection = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        // Because redirects aren't followed, the Location header holds the server's redirect to
        // the redirect URL, carrying either a code or an error.
        connection.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest"));
        // An error parameter means the server refused, as with an unknown client id, and gives an
        // exception intent. Otherwise a response is built from the request and the redirect.
        Intent data = redirect.getQueryParameter("error") != null
                ? AuthorizationException.fromOAuthRedirect(redirect).toIntent()
                : new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
        return data.setData(redirect);
    }

    private static void print(String what, Object reply) {
        System.out.println(what + ": " + reply);
    }

    /** What the Dart side receives for one call; replies that come later are awaited. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String code;
        public String message;
        public Object details;
        public boolean notImplemented;
        /**
         * Counts every reply of any kind, so a test can check that a call was answered just once.
         */
        public int count;

        @Override
        public void success(Object result) {
            value = result;
            count++;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            details = errorDetails;
            count++;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            count++;
        }

        /** Idles the main looper until a reply comes, for ten seconds at most. */
        public Reply await() throws InterruptedException {
            // Runs at most 1000 rounds of 10 ms and stops at the first reply. If none comes it
            // still returns, with count 0 and every field unset.
            for (int i = 0; count == 0 && i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }

        @Override
        public String toString() {
            return notImplemented ? "notImplemented" : code != null ? "error " + code + " " + message + " (" + details + ")" : "success " + value;
        }
    }
}
