/*
 * An immutable three-state wrapper. The factories put data only into a success and a message only
 * into an error. The is-checks compare status with the three constants.
 */
package lib.main.base.data;

/**
 * The result of a server call as LiveData delivers it: loading, then success with its data, or an error.
 */
public class Resource<T> {
    /**
     * These are compared with ==, so a Resource built by the public constructor with any other
     * status answers false to all three checks.
     */
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public final int status;
    public final T data;
    public final String message;

    public Resource(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(LOADING, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message) {
        return new Resource<>(ERROR, null, message);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public boolean isError() {
        return status == ERROR;
    }

    /**
     * Returns message, which is null unless the Resource came from error or from the constructor.
     */
    public String getError() {
        return message;
    }
}
