/*
 * A plain holder with public, writable fields and no logic; the defaults stay until the filler
 * overwrites them.
 */
package games.h365.sdk;

/**
 * Outcome of one request: the HTTP status code (0 when none came back), the response body, and
 * the error text. data and exception start as "", so an empty exception means no error.
 */
public class HttpResult {
    public int statusCode = 0;
    public String data = "";
    public String exception = "";
}
