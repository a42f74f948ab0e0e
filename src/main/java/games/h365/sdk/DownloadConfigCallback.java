/*
 * A one-method callback that receives the downloaded config as a single string.
 */
package games.h365.sdk;

public interface DownloadConfigCallback {
    void onCallback(String downloadConfig);
}
