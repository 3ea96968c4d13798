/*
 * Keeps one lazily built OkHttpClient with 10-second connect, read and write timeouts.
 * releaseClient() drops the reference, so the next getClient() builds a fresh client.
 */
package utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

  public static OkHttpClient client = null;

  public static OkHttpClient getClient() {
    if (client == null) {
      client = new OkHttpClient.Builder()
          .connectTimeout(10L, TimeUnit.SECONDS)
          .readTimeout(10L, TimeUnit.SECONDS)
          .writeTimeout(10L, TimeUnit.SECONDS).build();
    }
    return client;
  }

  public static void releaseClient() {
    client = null;
  }
}
