package utils;

import java.io.File;

public class TemplateUtils {

  /**
   * Maps a template prefix code to its folder name with a trailing separator. Unknown codes give
   * "".
   */
  public static String getTemplatePath(String preCode){
    String sBigPath;
    switch (preCode){
      case "ZB":
        sBigPath = "珠宝专用模板" + File.separator ;
        break;
      case "SC":
        sBigPath = "商超标签模板" + File.separator ;
        break;
      case "XL":
        sBigPath = "线缆标签模板" + File.separator ;
        break;
      case "CS":
        sBigPath = "彩色标签模板" + File.separator ;
        break;
      case "DW":
        sBigPath = "国电电网模板" + File.separator ;
        break;
      case "ZC":
        sBigPath = "固定资产模板" + File.separator ;
        break;
      case "YC":
        sBigPath = "烟草标签模板" + File.separator ;
        break;
      case "YY":
        sBigPath = "医药标签模板" + File.separator ;
        break;
      case "TX":
        sBigPath = "通信标签模板" + File.separator ;
        break;
      case "HGZ":
        sBigPath = "合格证模板" + File.separator ;
        break;
      default:
        sBigPath = "" + "" ;
        break;
    }
    return sBigPath;
  }

  /**
   * Returns the known prefix the file name starts with, in the form getTemplatePath accepts. Names
   * with no known prefix give "".
   */
  public static String getTemplateCode(String fileName){
    String preCode;

    if(fileName.startsWith("ZB"))
      preCode = "" + "ZB" ;
    else if(fileName.startsWith("SC"))
      preCode = "" + "SC" ;
    else if(fileName.startsWith("XL"))
      preCode = "" + "XL" ;
    else if(fileName.startsWith("CS"))
      preCode = "" + "CS" ;
    else if(fileName.startsWith("DW"))
      preCode = "" + "DW" ;
    else if(fileName.startsWith("ZC"))
      preCode = "" + "ZC" ;
    else if(fileName.startsWith("YC"))
      preCode = "" + "YC" ;
    else if(fileName.startsWith("YY"))
      preCode = "" + "YY" ;
    else if(fileName.startsWith("TX"))
      preCode = "" + "TX" ;
    else if(fileName.startsWith("HGZ"))
      preCode = "" + "HGZ" ;
    else
      preCode = "" + "" ;

    return preCode;
  }
}
