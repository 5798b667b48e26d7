// Stand-in for an obscured OkHttp interceptor `g.g.a.a`, built as `g.g.a.a(context)` and added with
// addInterceptor in CacheProvider when the app runs in debug mode. It passes each call on
// unchanged.
package g.g.a;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class a implements Interceptor {

    public a(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
