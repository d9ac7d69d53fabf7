// Stand-in for AppAuth's TokenResponse under its minified name: hands on to net.openid.appauth.
package g.a.a;

import net.openid.appauth.TokenResponse;

public class r {
    public final String a;
    public final Long b;
    public final String c;
    public final String d;

    r(TokenResponse response) {
        a = response.accessToken;
        b = response.accessTokenExpirationTime;
        c = response.idToken;
        d = response.refreshToken;
    }
}
