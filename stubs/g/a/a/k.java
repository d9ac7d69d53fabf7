// Stand-in for AppAuth's ClientSecretPost under its minified name: hands on to net.openid.appauth.
package g.a.a;

import net.openid.appauth.ClientSecretPost;

public class k {
    final ClientSecretPost clientSecretPost;

    public k(String clientSecret) {
        clientSecretPost = new ClientSecretPost(clientSecret);
    }
}
