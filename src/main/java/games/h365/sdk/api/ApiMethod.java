/*
 * The two verbs that ApiUtility.send chooses between; any value other than POST is sent as GET.
 */
package games.h365.sdk.api;

public enum ApiMethod {
    GET,
    POST
}
