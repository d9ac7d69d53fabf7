// Stand-in for AppAuth's AuthorizationException under its minified name: hands on to
// net.openid.appauth.
package g.a.a;

import android.content.Intent;

import net.openid.appauth.AuthorizationException;

public class d_2 {
    private final AuthorizationException exception;

    private d_2(AuthorizationException exception) {
        this.exception = exception;
    }

    static d_2 of(AuthorizationException exception) {
        return exception == null ? null : new d_2(exception);
    }

    /** fromIntent */
    public static d_2 a(Intent intent) {
        return of(AuthorizationException.fromIntent(intent));
    }

    @Override
    public String toString() {
        return exception.toString();
    }
}
