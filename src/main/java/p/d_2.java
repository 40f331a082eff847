package p;

/**
 * The callback of an asynchronous server call: the failure, or the response.
 */
public interface d_2<T> {
    void a(b_2<T> call, Throwable t);

    void a(b_2<T> call, l_2<T> response);
}
