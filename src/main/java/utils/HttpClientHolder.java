package utils;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

  public static f.v client = null;

  /**
   * Built once with three 10-second settings and reused until releaseClient() clears it.
   */
  public static f.v getClient() {
    if (client == null) {
      client = new f.v.a_2()
          .b(10L, TimeUnit.SECONDS)
          .c(10L, TimeUnit.SECONDS)
          .a(10L, TimeUnit.SECONDS).a();
    }
    return client;
  }

  public static void releaseClient() {
    client = null;
  }
}
