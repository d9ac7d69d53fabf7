// Stand-in for the sign-in server (the OpenID Connect identity provider): HTTPS on 127.0.0.1 with a
// throwaway self-signed certificate for localhost that this JVM trusts. It serves the discovery
// document, an authorization endpoint and a token endpoint for the one client it is given.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SignInServer {
    private static final String MFA_GRANT = "urn:centtrip:params:oauth:grant-type:refresh_token_mfa";
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();

    public final String issuer;
    private final String clientId;
    private final String clientSecret;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    /** Each one-time code with the authorization request it answers. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** Each refresh token with the subject it was issued to. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    public SignInServer(String clientId, String clientSecret) throws Exception {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(trustedContext()));
        server.createContext("/.well-known/openid-configuration", this::discovery);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.start();
        issuer = "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A new key and certificate for localhost, trusted by this JVM's HTTPS clients from now on. */
    private static SSLContext trustedContext() throws Exception {
        Path store = Files.createTempDirectory("signin").resolve("localhost.p12");
        char[] password = "throwaway".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", new String(password)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    private void discovery(HttpExchange exchange) throws IOException {
        // The discovery document advertises jwks_uri, but no /jwks context is created, so fetching
        // it gets a 404 here, whereas a real OpenID Connect provider serves its signing keys
        // there; the ID tokens this stub issues are unsigned (alg none) to match.
        reply(exchange, 200, Map.of(
                "issuer", issuer,
                "authorization_endpoint", issuer + "/authorize",
                "token_endpoint", issuer + "/token",
                "jwks_uri", issuer + "/jwks",
                "response_types_supported", List.of("code"),
                "subject_types_supported", List.of("public"),
                "id_token_signing_alg_values_supported", List.of("none")));
    }

    /** Redirects to the request's redirect_uri with a fresh one-time code, or an error. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> request = form(exchange.getRequestURI().getRawQuery());
        String answer;
        // A caller naming the right client_id gets a code at once, with no sign-in or consent
        // step, unlike a real provider; the subject comes later from login_hint or defaults to
        // user, and redirect_uri is not checked against any registered list.
        if (clientId.equals(request.get("client_id"))) {
            String code = newToken();
            codes.put(code, request);
            answer = "code=" + code;
        } else {
            answer = "error=unauthorized_client";
        }
        String state = request.get("state");
        exchange.getResponseHeaders().set("Location", request.get("redirect_uri") + "?" + answer
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> request = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!clientId.equals(request.get("client_id")) || !clientSecret.equals(request.get("client_secret"))) {
            reply(exchange, 401, Map.of("error", "invalid_client"));
            return;
        }
        String grantType = String.valueOf(request.get("grant_type"));
        Map<String, Object> claims = new HashMap<>();
        String subject;
        if (grantType.equals("authorization_code")) {
            // Codes never expire here, whereas a real provider keeps them short-lived; the lookup
            // also removes the code, so a code is spent even when the checks below fail.
            Map<String, String> authorization = codes.remove(String.valueOf(request.get("code")));
            boolean valid = authorization != null
                    && Objects.equals(authorization.get("redirect_uri"), request.get("redirect_uri"))
                    && Objects.equals(authorization.get("code_challenge"), s256(request.getOrDefault("code_verifier", "")));
            subject = valid ? authorization.getOrDefault("login_hint", "user") : null;
            if (valid && authorization.containsKey("nonce")) {
                claims.put("nonce", authorization.get("nonce"));
            }
            if (valid && authorization.containsKey("acr_values")) {
                claims.put("acr", authorization.get("acr_values"));
            }
        } else if (grantType.equals("refresh_token") || grantType.equals(MFA_GRANT)) {
            subject = refreshTokens.get(String.valueOf(request.get("refresh_token")));
            // Any non-empty totp is accepted, since its value is never checked against a real
            // second factor.
            if (grantType.equals(MFA_GRANT) && request.getOrDefault("totp", "").isEmpty()) {
                subject = null;
            }
        } else {
            reply(exchange, 400, Map.of("error", "unsupported_grant_type"));
            return;
        }
        if (subject == null) {
            reply(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        claims.put("iss", issuer);
        claims.put("sub", subject);
        claims.put("aud", clientId);
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        String refreshToken = newToken();
        refreshTokens.put(refreshToken, subject);
        reply(exchange, 200, Map.of(
                "access_token", newToken(),
                "token_type", "Bearer",
                "expires_in", 3600,
                "refresh_token", refreshToken,
                "id_token", base64url("{\"alg\":\"none\"}") + "." + base64url(new JSONObject(claims).toString()) + "."));
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return BASE64URL.encodeToString(bytes);
    }

    private static String base64url(String text) {
        return BASE64URL.encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String s256(String verifier) {
        try {
            return BASE64URL.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, Map<String, ?> body) throws IOException {
        byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
