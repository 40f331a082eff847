package p;

import retrofit2.Response;

/**
 * A server call's response: {@link #e()} is whether it succeeded, {@link #a()} its body.
 */
public class l_2<T> {
    private final Response<T> response;

    public l_2(Response<T> response) {
        this.response = response;
    }

    public boolean e() {
        return response.isSuccessful();
    }

    public T a() {
        return response.body();
    }
}
