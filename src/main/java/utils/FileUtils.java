/*
 * File helpers: a fixed picture path in internal storage, creation of files and directories, and
 * deletion that logs each outcome and returns it as a boolean. deleteFile() sends plain files to
 * deleteSingleFile() and directories to deleteDirectory(), which calls itself for each
 * subdirectory.
 */
package utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {

  public static File getPicFile(Context context) {
    // Every call gives the same pic.jpg path in the app's internal files directory; the file
    // itself is not created here.
    return new File(context.getFilesDir(), "pic.jpg");
  }

  public static void createFile(String path, String fileName) {
    // Joins path and name with the separator. An existing file is left as it is, and an
    // IOException, such as one for a missing parent directory, is only printed.
    try {
      File file = new File(path + File.separator + fileName);
      if (!file.exists()) {
        file.createNewFile();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 删除文件，可以是单个文件或文件夹
   *
   * @param fileName 待删除的文件名
   * @return 文件删除成功返回true, 否则返回false
   */
  public static boolean deleteFile(String fileName) {
    File file = new File(fileName);
    if (!file.exists()) {
      Log.i("FileUtils", "删除文件失败:" + fileName + "不存在！");
      return false;
    } else {
      if (file.isFile())
        return deleteSingleFile(fileName);
      else
        return deleteDirectory(fileName);
    }
  }

  /**
   * 删除单个文件
   *
   * @param fileName 待删除的文件名
   * @return 单个文件删除成功返回true, 否则返回false
   */
  public static boolean deleteSingleFile(String fileName) {
    File file = new File(fileName);
    // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
    if (file.exists() && file.isFile()) {
      if (file.delete()) {
        Log.i("FileUtils", "删除单个文件" + fileName + "成功！");
        return true;
      } else {
        Log.i("FileUtils", "删除单个文件" + fileName + "失败！");
        return false;
      }
    } else {
      Log.i("FileUtils", "删除单个文件失败：" + fileName + "不存在！");
      return false;
    }
  }


  /**
   * 删除目录及目录下的文件
   *
   * @param dir 要删除的目录的文件路径
   * @return 目录删除成功返回true, 否则返回false
   */
  public static boolean deleteDirectory(String dir) {
    // 如果dir不以文件分隔符结尾，自动添加文件分隔符
    if (!dir.endsWith(File.separator))
      dir = dir + File.separator;
    File dirFile = new File(dir);
    // 如果dir对应的文件不存在，或者不是一个目录，则退出
    if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
      Log.i("FileUtils", "删除目录失败：" + dir + "不存在！");
      return false;
    }
    boolean flag = true;
    // 删除文件夹中的所有文件包括子目录
    File[] files = dirFile.listFiles();
    // An unreadable directory lists as null and is not deleted.
    if (files == null)
      return false;
    // Deletion stops at the first child that fails, leaving the remaining children and this
    // directory in place, and the call returns false.
    for (int i = 0; i < files.length; i++) {
      // 删除子文件
      if (files[i].isFile()) {
        flag = deleteSingleFile(files[i].getAbsolutePath());
        if (!flag)
          break;
      }
      // 删除子目录
      else if (files[i].isDirectory()) {
        flag = deleteDirectory(files[i].getAbsolutePath());
        if (!flag)
          break;
      }
    }
    if (!flag) {
      Log.i("FileUtils", "删除目录失败！");
      return false;
    }
    // 删除当前目录
    if (dirFile.delete()) {
      Log.i("FileUtils", "删除目录" + dir + "成功！");
      return true;
    } else {
      return false;
    }
  }


  public static void createDirectory(String path) {
    File dirs = new File(path);
    if (!dirs.exists()) {
      // mkdirs also creates any missing parent directories; its result is not checked.
      dirs.mkdirs();
    }

  }

}
