// Stand-in for AppAuth's AuthorizationRequest and its Builder under their minified names: hands on
// to net.openid.appauth.
package g.a.a;

import android.net.Uri;

import net.openid.appauth.AuthorizationRequest;

import java.util.Map;

public class e_2 {
    public final String b;
    public final String d;
    public final String e;
    public final String f;
    public final Uri g_4;
    public final Map<String, String> n_2;
    final AuthorizationRequest request;

    e_2(AuthorizationRequest request) {
        this.request = request;
        b = request.clientId;
        d = request.loginHint;
        e = request.prompt;
        f = request.responseType;
        g_4 = request.redirectUri;
        n_2 = request.additionalParameters;
    }

    public static class b_2 {
        private final AuthorizationRequest.Builder builder;

        public b_2(h_2 configuration, String clientId, String responseType, Uri redirectUri) {
            builder = new AuthorizationRequest.Builder(configuration.configuration, clientId, responseType, redirectUri);
        }

        /** setScope */
        public void h(String scope) {
            builder.setScope(scope);
        }

        /** setPrompt */
        public void e(String prompt) {
            builder.setPrompt(prompt);
        }

        /** setLoginHint */
        public void d(String loginHint) {
            builder.setLoginHint(loginHint);
        }

        /** setAdditionalParameters */
        public void a(Map<String, String> additionalParameters) {
            builder.setAdditionalParameters(additionalParameters);
        }

        /** build */
        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
