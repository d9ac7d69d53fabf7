// Stand-in for AppAuth's AuthorizationServiceConfiguration under its minified name: hands on to
// net.openid.appauth.
package g.a.a;

import android.net.Uri;

import net.openid.appauth.AuthorizationServiceConfiguration;

public class h_2 {
    public final Uri a;
    public final Uri b;
    final AuthorizationServiceConfiguration configuration;

    public h_2(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this(new AuthorizationServiceConfiguration(authorizationEndpoint, tokenEndpoint));
    }

    h_2(AuthorizationServiceConfiguration configuration) {
        this.configuration = configuration;
        a = configuration.authorizationEndpoint;
        b = configuration.tokenEndpoint;
    }

    /** fetchFromIssuer */
    public static void a(Uri issuer, b_2 callback) {
        AuthorizationServiceConfiguration.fetchFromIssuer(issuer, (configuration, exception) ->
                callback.a(configuration == null ? null : new h_2(configuration), d_2.of(exception)));
    }

    /** RetrieveConfigurationCallback */
    public interface b_2 {
        void a(h_2 configuration, d_2 authException);
    }
}
