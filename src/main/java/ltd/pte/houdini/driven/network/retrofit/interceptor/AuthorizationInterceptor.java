package ltd.pte.houdini.driven.network.retrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: <value>" to every request. RestClient keeps one on its shared builder and
 * finds it with contains / indexOf, so any two are equal.
 */
public class AuthorizationInterceptor implements Interceptor {
    private String authorization;

    public AuthorizationInterceptor(String authorization) {
        this.authorization = authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", authorization)
                .build();
        return chain.proceed(request);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
