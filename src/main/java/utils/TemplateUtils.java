/*
 * Links template file names to folders: getTemplateCode() takes a code from the start of a file
 * name, and getTemplatePath() turns that code into a folder name ending in the separator. Both
 * return "" for unknown input, so a name like "AB1" leads to an empty folder.
 */
package utils;

import java.io.File;

public class TemplateUtils {

  public static String getTemplatePath(String preCode){
    String folder;
    // Codes are matched exactly and case-sensitively, so "zb" falls through to the default.
    switch (preCode){
      case "ZB":
        folder = "珠宝专用模板" + File.separator ;
        break;
      case "SC":
        folder = "商超标签模板" + File.separator ;
        break;
      case "XL":
        folder = "线缆标签模板" + File.separator ;
        break;
      case "CS":
        folder = "彩色标签模板" + File.separator ;
        break;
      case "DW":
        folder = "国电电网模板" + File.separator ;
        break;
      case "ZC":
        folder = "固定资产模板" + File.separator ;
        break;
      case "YC":
        folder = "烟草标签模板" + File.separator ;
        break;
      case "YY":
        folder = "医药标签模板" + File.separator ;
        break;
      case "TX":
        folder = "通信标签模板" + File.separator ;
        break;
      case "HGZ":
        folder = "合格证模板" + File.separator ;
        break;
      default:
        folder = "" ;
        break;
    }
    return folder;
  }

  public static String getTemplateCode(String fileName){
    String preCode;

    // Only the start of the name is checked, so "ZB_ring" gives "ZB". No code is a prefix of
    // another, so the order of the checks does not change the result.
    if(fileName.startsWith("ZB"))
      preCode = "ZB" ;
    else if(fileName.startsWith("SC"))
      preCode = "SC" ;
    else if(fileName.startsWith("XL"))
      preCode = "XL" ;
    else if(fileName.startsWith("CS"))
      preCode = "CS" ;
    else if(fileName.startsWith("DW"))
      preCode = "DW" ;
    else if(fileName.startsWith("ZC"))
      preCode = "ZC" ;
    else if(fileName.startsWith("YC"))
      preCode = "YC" ;
    else if(fileName.startsWith("YY"))
      preCode = "YY" ;
    else if(fileName.startsWith("TX"))
      preCode = "TX" ;
    else if(fileName.startsWith("HGZ"))
      preCode = "HGZ" ;
    else
      preCode = "" ;

    return preCode;
  }
}
