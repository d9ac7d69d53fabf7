// Stand-in for AppAuth's AuthorizationService under its minified name: hands on to
// net.openid.appauth.
package g.a.a;

import android.content.Context;
import android.content.Intent;

import net.openid.appauth.AuthorizationService;

public class g_2 {
    private final AuthorizationService service;

    public g_2(Context context) {
        service = new AuthorizationService(context);
    }

    /** getAuthorizationRequestIntent */
    public Intent a(e_2 request) {
        return service.getAuthorizationRequestIntent(request.request);
    }

    /** performTokenRequest */
    public void a(q request, k clientAuthentication, b_2 callback) {
        service.performTokenRequest(request.request, clientAuthentication.clientSecretPost, (response, exception) ->
                callback.a(response == null ? null : new r(response), d_2.of(exception)));
    }

    /** TokenResponseCallback */
    public interface b_2 {
        void a(r tokenResponse, d_2 authException);
    }
}
