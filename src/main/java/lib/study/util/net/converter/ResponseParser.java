/*
 * A single-method hook that turns a raw body into T; parse may throw IOException while reading.
 */
package lib.study.util.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads a response body into the caller's type, in place of the default converter.
 */
public interface ResponseParser<T> {
    T parse(ResponseBody responseBody) throws IOException;
}
