// Stand-in for AppAuth's TokenRequest and its Builder under their minified names: hands on to
// net.openid.appauth.
package g.a.a;

import android.net.Uri;

import net.openid.appauth.TokenRequest;

import java.util.Map;

public class q {
    public final String b;
    public final String c;
    public final Uri d;
    public final String e;
    final TokenRequest request;

    q(TokenRequest request) {
        this.request = request;
        b = request.clientId;
        c = request.grantType;
        d = request.redirectUri;
        e = request.authorizationCode;
    }

    public static class b_2 {
        private final TokenRequest.Builder builder;

        public b_2(h_2 configuration, String clientId) {
            builder = new TokenRequest.Builder(configuration.configuration, clientId);
        }

        /** setRedirectUri */
        public void a(Uri redirectUri) {
            builder.setRedirectUri(redirectUri);
        }

        /** setGrantType */
        public void d(String grantType) {
            builder.setGrantType(grantType);
        }

        /** setRefreshToken */
        public void e(String refreshToken) {
            builder.setRefreshToken(refreshToken);
        }

        /** setAdditionalParameters */
        public void a(Map<String, String> additionalParameters) {
            builder.setAdditionalParameters(additionalParameters);
        }

        /** build */
        public q a() {
            return new q(builder.build());
        }
    }
}
