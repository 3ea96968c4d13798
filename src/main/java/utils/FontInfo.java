/*
 * Loads a JSON array of TmpData from the asset fontInformation.txt into a static list, parsed with
 * the shared Gson. getFontInfos() returns data only after loadFontInfo() has run.
 */
package utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import model.TmpData;

public class FontInfo {

  public static List<TmpData> fontInfos = new ArrayList<>();

  public static List<TmpData> getFontInfos() {
    return fontInfos;
  }

  public static void loadFontInfo(Context context) {
    try {
      fontInfos.clear();
      InputStream is = context.getAssets().open("fontInformation.txt");
      byte[] bytes = new byte[is.available()];
      is.read(bytes);
      is.close();
      String content = new String(bytes, "utf-8");
      // Replaces the list object after clear() has emptied the old one, so a list obtained earlier
      // from getFontInfos() stays empty.
      fontInfos = GsonHolder.getGson().fromJson(content, new TypeToken<List<TmpData>>(){}.getType());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
