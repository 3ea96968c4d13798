/*
 * Keeps one lazily created Gson; releaseGson() drops it, so the next getGson() builds a new one.
 */
package utils;

import com.google.gson.Gson;

public class GsonHolder {

  public static Gson gson = null;

  public static Gson getGson() {
    if (gson == null) {
      gson = new Gson();
    }
    return gson;
  }

  public static void releaseGson() {
    if (gson != null) {
      gson = null;
    }
  }
}
