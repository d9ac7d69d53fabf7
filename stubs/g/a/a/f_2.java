// Stand-in for AppAuth's AuthorizationResponse under its minified name: hands on to
// net.openid.appauth.
package g.a.a;

import android.content.Intent;

import net.openid.appauth.AuthorizationResponse;

public class f_2 {
    public final String d;
    private final AuthorizationResponse response;

    private f_2(AuthorizationResponse response) {
        this.response = response;
        d = response.authorizationCode;
    }

    /** fromIntent */
    public static f_2 a(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        return response == null ? null : new f_2(response);
    }

    /** createTokenExchangeRequest */
    public q a() {
        return new q(response.createTokenExchangeRequest());
    }
}
