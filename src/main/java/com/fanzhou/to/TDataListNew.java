/*
 * The list form of TData. The list is returned exactly as stored, so a reply without a list gives
 * null rather than an empty list.
 */
package com.fanzhou.to;

import java.util.List;

/**
 * The server's reply carrying a list: {@code result} 1 on success, else {@code errorMsg}.
 */
public class TDataListNew<T> {
    private int result;
    private String errorMsg;
    private List<T> data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<T> getData() {
        return data;
    }
}
