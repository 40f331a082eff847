/*
 * A generic envelope for a server reply. The fields have only getters and are filled in by
 * whatever reads the reply, so check result before using data.
 */
package com.fanzhou.to;

/**
 * The server's reply: {@code result} 1 on success, else {@code errorMsg}; the payload in {@code data}.
 */
public class TData<T> {
    private int result;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
