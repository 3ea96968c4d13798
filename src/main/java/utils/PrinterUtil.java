package utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handset.GPLabelPro.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import settings.PrinterSettings;
import tool.LogUtils;
import ui.storage.FileReadUtils;
import model.OptionalCommandEntity;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;

import org.xml.sax.SAXException;

/**
 * Converts printer layouts between PrinterParameter objects and their saved files for TSC and ESC
 * printers, and builds default parameters and layout units. The two printer kinds use different
 * key sets, both in the option groups and in each unit entry, so a file must be read by the loader
 * that matches the save method that wrote it.
 */
public class PrinterUtil {


    /**
     * Reads only the root Type key, which both save methods write, without building a
     * PrinterParameter.
     */
    public static String readPrinterType(String filePath) throws c.a.l, IOException, ParseException, ParserConfigurationException, SAXException {
        c.a.g root = (c.a.g) c.a.m.a(new File(filePath));
        return root.a("Type").toString();
    }

    /**
     * The fixed commands keep this order. They are saved as the FixedCommand array, and
     * loadTscParameter restores them in the same order.
     */
    public static PrinterParameter createDefaultTscParameter(Context context) {
        PrinterParameter expandPrinter = new PrinterParameter();
        List<String> list = new ArrayList<>();
        list.add("SET HEAD ON");
        list.add("SET PRINTKEY OFF");
        list.add("SET KEY1 ON");
        list.add("SHIFT 0");
        list.add("CLS");
        expandPrinter.setFixedCommand(list);
        OptionalCommandEntity entity = createDefaultTscOptional(context);
        expandPrinter.setType("TSC");
        expandPrinter.setOptionalCommand(entity);
        return expandPrinter;
    }

    /**
     * 从指定的plist文件中读取TSC参数
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return 读取到的参数，遇到不支持的布局类型时返回null
     */
    public static PrinterParameter loadTscParameter(Context context, String filePath) throws c.a.l, IOException, ParseException, ParserConfigurationException, SAXException {
        //首先创建一个参数对象
        PrinterParameter expandPrinter = new PrinterParameter();
        /*
         * 读取保存在XML文件中的对象
		 */
        File file = new File(filePath);// 读取的文件或者文件夹
        LogUtils.log("@", "savePath=" + filePath);
        LogUtils.log("@", "file=" + file);

        InputStream inputStream = new FileInputStream(file);
        LogUtils.log("@", "inputStream=" + inputStream);
        c.a.g root = (c.a.g) c.a.m.b(inputStream);
        String[] keys = root.c();
        for (int i = 0; i < keys.length; i++) {
            LogUtils.log("@", keys[i]);
        }

        /**********************************FIXEDCOMMAND********************************************************************/
        List<String> list = new ArrayList<>();
        // FixedCommand is required. Each element's g() string becomes one command, in array order.
        c.a.d_2 fixedCommand = (c.a.d_2) root.a("FixedCommand");
        LogUtils.log("@", "fixedCommand=" + fixedCommand);
        c.a.i[] plistValues = fixedCommand.a();
        for (c.a.i value : plistValues) {
            list.add(value.g().toString());
        }
        expandPrinter.setFixedCommand(list);

        /**********************************OPTIONALCOMMAND********************************************************************/
        OptionalCommandEntity entity = new OptionalCommandEntity();
        c.a.g optionalCommand = (c.a.g) root.a("OptionalCommand");

        // Every option group except Copies is used without a null check, so each of them must be
        // present in the file. Numeric fields are cast to c.a.h and text fields to c.a.k, matching
        // the Integer and String values that saveTscParameter writes.
        c.a.g CASHDRAWERO = (c.a.g) optionalCommand.a("CASHDRAWER");
        c.a.h CASHDRAWERO_m = (c.a.h) CASHDRAWERO.a("m");
        c.a.k CASHDRAWERO_parameter = (c.a.k) CASHDRAWERO.a("parameter");
        c.a.h CASHDRAWERO_t1 = (c.a.h) CASHDRAWERO.a("t1");
        c.a.h CASHDRAWERO_t2 = (c.a.h) CASHDRAWERO.a("t2");
        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        cashdrawer.setParameter(CASHDRAWERO_parameter.toString());
        cashdrawer.setM(Integer.valueOf(CASHDRAWERO_m.toString()));
        cashdrawer.setT1(Integer.valueOf(CASHDRAWERO_t1.toString()));
        cashdrawer.setT2(Integer.valueOf(CASHDRAWERO_t2.toString()));
        entity.setCashdrawer(cashdrawer);

        //密度
        c.a.g optionDensity = (c.a.g) optionalCommand.a("DENSITY");
        c.a.k densityN = (c.a.k) optionDensity.a("n");
        OptionalCommandEntity.Density density = new OptionalCommandEntity.Density();
        density.setN(densityN.toString());
        entity.setDensity(density);

        //方向
        c.a.g optionDirecton = (c.a.g) optionalCommand.a("DIRECTION");
        c.a.k directonN = (c.a.k) optionDirecton.a("n");
        OptionalCommandEntity.Direction direction = new OptionalCommandEntity.Direction();
        direction.setN(directonN.toString());
        entity.setDirection(direction);

        //GAP
        c.a.g GAP = (c.a.g) optionalCommand.a("GAP");
        c.a.k GAP_m = (c.a.k) GAP.a("m");
        c.a.k GAP_n = (c.a.k) GAP.a("n");
        OptionalCommandEntity.Gap gap = new OptionalCommandEntity.Gap();
        gap.setM(GAP_m.toString());
        gap.setN(GAP_n.toString());
        entity.setGap(gap);

        c.a.g REFERENCE = (c.a.g) optionalCommand.a("REFERENCE");
        c.a.k REFERENCE_x = (c.a.k) REFERENCE.a("x");
        c.a.k REFERENCE_y = (c.a.k) REFERENCE.a("y");
        OptionalCommandEntity.Reference reference = new OptionalCommandEntity.Reference();
        reference.setX(REFERENCE_x.toString());
        reference.setY(REFERENCE_y.toString());
        entity.setReference(reference);

        // Group names that contain spaces ("SET CUTTER", "SET PEEL", "SET TEAR") and the
        // mixed-case "Size" and "Copies" must match the keys in saveTscParameter character for
        // character.
        c.a.g SET_CUTTER = (c.a.g) optionalCommand.a("SET CUTTER");
        c.a.k SET_CUTTER_parameter = (c.a.k) SET_CUTTER.a("parameter");
        OptionalCommandEntity.Cutter cutter = new OptionalCommandEntity.Cutter();
        cutter.setParameter(SET_CUTTER_parameter.toString());
        entity.setCutter(cutter);

        c.a.g SET_PEEL = (c.a.g) optionalCommand.a("SET PEEL");
        c.a.k SET_PEEL_parameter = (c.a.k) SET_PEEL.a("parameter");
        OptionalCommandEntity.Peel peel = new OptionalCommandEntity.Peel();
        peel.setParameter(SET_PEEL_parameter.toString());
        entity.setPeel(peel);


        c.a.g SET_TEAR = (c.a.g) optionalCommand.a("SET TEAR");
        c.a.k SET_TEAR_parameter = (c.a.k) SET_TEAR.a("parameter");
        OptionalCommandEntity.Tear tear = new OptionalCommandEntity.Tear();
        tear.setParameter(SET_TEAR_parameter.toString());
        entity.setTear(tear);

        c.a.g SOUND = (c.a.g) optionalCommand.a("SOUND");
        c.a.h SOUND_interval = (c.a.h) SOUND.a("interval");
        c.a.h SOUND_level = (c.a.h) SOUND.a("level");
        c.a.k SOUND_parameter = (c.a.k) SOUND.a("parameter");
        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(SOUND_parameter.toString());
        sound.setInterval(Integer.valueOf(SOUND_interval.toString()));
        sound.setLevel(Integer.valueOf(SOUND_level.toString()));
        entity.setSound(sound);

        c.a.g SPEED = (c.a.g) optionalCommand.a("SPEED");
        c.a.k SPEED_n = (c.a.k) SPEED.a("n");
        OptionalCommandEntity.Speed speed = new OptionalCommandEntity.Speed();
        speed.setN(SPEED_n.toString());
        entity.setSpeed(speed);

        c.a.g SIZE = (c.a.g) optionalCommand.a("Size");
        c.a.k SIZE_width = (c.a.k) SIZE.a("width");
        c.a.k SIZE_height = (c.a.k) SIZE.a("height");
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        size.setWidth(SIZE_width.toString());
        size.setHeight(SIZE_height.toString());
        entity.setSize(size);

        // Copies is the only optional group. When the group or its n key is missing, setCopies is
        // not called here. saveTscParameter then falls back to the "print" setting.
        c.a.g COPIES = (c.a.g) optionalCommand.a("Copies");
        if (COPIES != null) {
            c.a.k COPY_n = (c.a.k) COPIES.a("n");
            if (COPY_n != null) {
                OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
                copies.setN(COPY_n.toString());
                entity.setCopies(copies);
            }
        }

        expandPrinter.setOptionalCommand(entity);// 设置可选参数对象


        /**********************************TYPE********************************************************************/
        c.a.k type = (c.a.k) root.a("Type");
        // Type is required here. background is optional and is left unset when it is absent.
        expandPrinter.setType(type.toString());// 设置类型


        /**********************************BACKGROUND********************************************************************/
        c.a.k background = (c.a.k) root.a("background");
        if (background != null)
            expandPrinter.setBackground(background.toString());

        /**********************************PAPERDIRECTION********************************************************************/
        c.a.k paperDirection = (c.a.k) root.a("paperDirection");
        // The stored value is either a boolean word or a number. Strings of four or more
        // characters go through Boolean.parseBoolean: "true" gives 0, and "false" gives 1. Any
        // other long string also gives 1, because parseBoolean accepts only "true", ignoring case.
        // Shorter strings must be integers, so "1" gives 1. Anything else shorter than four
        // characters throws NumberFormatException.
        if (paperDirection != null) {
            String string = paperDirection.toString();
            if (string.length() >= 4) {
                boolean b = Boolean.parseBoolean(string);
                if (b)
                    expandPrinter.setPaperDirection(0);
                else
                    expandPrinter.setPaperDirection(1);
            } else
                expandPrinter.setPaperDirection(Integer.parseInt(string));
        } else {
            // With no paperDirection key the direction defaults to 0, the same value a stored
            // "true" maps to.
            expandPrinter.setPaperDirection(0);
        }

        /**********************************UNIT********************************************************************/
        List<UnitEntity> unitList = new ArrayList<UnitEntity>();
        // Unit is required. In each entry only name is required up front. x and y are applied only
        // when present, which lets BOX and REVERSE entries, which use xstart and ystart, leave
        // them out.
        c.a.d_2 plistArray = (c.a.d_2) root.a("Unit");

        for (int i = 0; i < plistArray.b(); i++) {
            boolean isHaveTable = true;
            UnitEntity unit = new UnitEntity();
            c.a.g dict = (c.a.g) plistArray.a(i);
            c.a.i name = dict.a((Object) "name");
            c.a.i x = dict.a((Object) "x");
            c.a.i y = dict.a((Object) "y");
            c.a.i rotation = dict.a((Object) "rotation");
            unit.setName(name.toString());
            if (x != null)
                unit.setX(Integer.valueOf(x.toString()));
            if (y != null)
                unit.setY(Integer.valueOf(y.toString()));
            // The unit name decides which keys are read. Accepted names are TEXT, BARCODE, QRCODE,
            // PICTURE, RESIMAGE, BOX, BAR, REVERSE, GRAPH and TABLE. Any other name makes the
            // whole method return null, which discards every unit already read and the option
            // groups parsed above.
            if (name.equals(new c.a.k("TEXT"))) {
                c.a.i content = dict.a((Object) "content");
                c.a.i font = dict.a((Object) "font");
                c.a.i fontStyle = dict.a((Object) "fontStyle");
                c.a.i xMur = dict.a((Object) "x-multiplication");
                c.a.i yMur = dict.a((Object) "y-multiplication");
                c.a.i gravity = dict.a((Object) "gravity");
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i degree = dict.a((Object) "degree");
                c.a.i fontSize = dict.a((Object) "fontSize");
                c.a.i fontType = dict.a((Object) "fontType");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i Recursion = dict.a((Object) "Recursion");
                c.a.i Recursion_num = dict.a((Object) "recursion_num");

                c.a.i isExcel = dict.a((Object) "isExcel");
                c.a.i excel_direction = dict.a((Object) "excel_direction");
                c.a.i excel_sheetName = dict.a((Object) "excel_sheetName");
                c.a.i excel_path = dict.a((Object) "excel_path");
                c.a.i excel_sheet = dict.a((Object) "excel_sheet");
                c.a.i excel_r = dict.a((Object) "excel_row");
                c.a.i excel_c = dict.a((Object) "excel_col");
                c.a.i excel_reset_col = dict.a((Object) "excel_reset_col");
                c.a.i excel_reset_row = dict.a((Object) "excel_reset_row");
                c.a.i excel_reset_data = dict.a((Object) "excel_reset_data");

                // For TEXT, content, font, x-multiplication, y-multiplication and rotation are
                // required. Every other key is optional and skipped when absent.
                unit.setContent(content.toString());
                unit.setFont(font.toString());
                unit.setxMultiplication(Integer.valueOf(xMur.toString()));
                unit.setyMultiplication(Integer.valueOf(yMur.toString()));
                unit.setRotation(Integer.valueOf(rotation.g().toString()));

                if (fontStyle != null)
                    unit.setFontStyle(Integer.valueOf(fontStyle.g().toString()));
                if (gravity != null)
                    unit.setGravity(Integer.parseInt(gravity.toString()));
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));
                if (fontSize != null)
                    unit.setFontSize(Integer.valueOf(fontSize.g().toString()));
                if (fontStyle != null)
                    unit.setFontStyle(Integer.valueOf(fontStyle.g().toString()));
                if (fontType != null)
                    unit.setFontType(String.valueOf(fontType.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.parseFloat(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.parseFloat(scaleY.g().toString()));
                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.g().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.g().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.g().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.g().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.g().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.g().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.g().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.g().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.g().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.g().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.g().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.g().toString()));


            } else if (name.equals(new c.a.k("BARCODE"))) {
                c.a.i code = dict.a((Object) "code");
                c.a.i codeType = dict.a((Object) "code-type");
                c.a.i height = dict.a((Object) "height");
                c.a.i humanReadable = dict.a((Object) "human-readable");
                c.a.i narrow = dict.a((Object) "narrow");
                c.a.i wide = dict.a((Object) "wide");
                c.a.i topText = dict.a((Object) "toptext");
                c.a.i bottomText = dict.a((Object) "bottomtext");
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i degree = dict.a((Object) "degree");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i showContent = dict.a((Object) "showContent");
                c.a.i Recursion = dict.a((Object) "Recursion");
                c.a.i Recursion_num = dict.a((Object) "recursion_num");

                c.a.i isExcel = dict.a((Object) "isExcel");
                c.a.i excel_direction = dict.a((Object) "excel_direction");
                c.a.i excel_sheetName = dict.a((Object) "excel_sheetName");
                c.a.i excel_path = dict.a((Object) "excel_path");
                c.a.i excel_sheet = dict.a((Object) "excel_sheet");
                c.a.i excel_r = dict.a((Object) "excel_row");
                c.a.i excel_c = dict.a((Object) "excel_col");
                c.a.i excel_reset_col = dict.a((Object) "excel_reset_col");
                c.a.i excel_reset_row = dict.a((Object) "excel_reset_row");
                c.a.i excel_reset_data = dict.a((Object) "excel_reset_data");

                // BARCODE requires code, code-type, height, human-readable, narrow, wide and
                // rotation. These are exactly the keys that saveTscParameter always writes for a
                // barcode.
                unit.setCode(code.toString());
                unit.setCodeType(codeType.toString());
                unit.setHeight(Integer.valueOf(height.toString()));
                unit.setHumanReadable(Integer.valueOf(humanReadable.toString()));
                unit.setNarrow(Integer.valueOf(narrow.toString()));
                unit.setWide(Integer.valueOf(wide.toString()));

                unit.setRotation(Integer.valueOf(rotation.toString()));
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));

                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));

                if (showContent != null)
                    unit.setShowContent(Boolean.valueOf(showContent.g().toString()));

                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.g().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.g().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.g().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.g().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.g().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.g().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.g().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.g().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.g().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.g().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.g().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.g().toString()));

            } else if (name.equals(new c.a.k("QRCODE"))) {
                c.a.i cellwidth = dict.a((Object) "cellwidth");
                c.a.i content = dict.a((Object) "content");
                c.a.i ecclever = dict.a((Object) "ecclever");
                c.a.i mode = dict.a((Object) "mode");
                c.a.i topText = dict.a((Object) "toptext");
                c.a.i bottomText = dict.a((Object) "bottomtext");
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i degree = dict.a((Object) "degree");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");

                c.a.i isExcel = dict.a((Object) "isExcel");
                c.a.i excel_direction = dict.a((Object) "excel_direction");
                c.a.i excel_sheetName = dict.a((Object) "excel_sheetName");
                c.a.i excel_path = dict.a((Object) "excel_path");
                c.a.i excel_sheet = dict.a((Object) "excel_sheet");
                c.a.i excel_r = dict.a((Object) "excel_row");
                c.a.i excel_c = dict.a((Object) "excel_col");
                c.a.i excel_reset_col = dict.a((Object) "excel_reset_col");
                c.a.i excel_reset_row = dict.a((Object) "excel_reset_row");
                c.a.i excel_reset_data = dict.a((Object) "excel_reset_data");

                // QRCODE requires cellwidth, content, ecclever, mode and rotation, all of which
                // saveTscParameter always writes.
                unit.setCellWidth(Integer.valueOf(cellwidth.toString()));
                unit.setContent(content.toString());
                unit.setEcclever(ecclever.toString());
                unit.setMode(mode.toString());

                unit.setRotation(Integer.valueOf(rotation.toString()));
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));


                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.g().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.g().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.g().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.g().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.g().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.g().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.g().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.g().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.g().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.g().toString()));
            } else if (name.equals(new c.a.k("PICTURE")) || name.equals(new c.a.k("RESIMAGE"))) {
                // PICTURE and RESIMAGE share one reader because saveTscParameter writes the same
                // keys for both. path is required.
                unit.setPath(dict.a((Object) "path").toString());
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i degree = dict.a((Object) "degree");
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));
            } else if (name.equals(new c.a.k("BOX"))) {
                c.a.i xStart = dict.a((Object) "xstart");
                c.a.i yStart = dict.a((Object) "ystart");
                c.a.i xEnd = dict.a((Object) "xend");
                c.a.i yEnd = dict.a((Object) "yend");
                c.a.i lineThickness = dict.a((Object) "linethickness");
                // BOX stores two corners rather than a size: xstart/ystart and xend/yend. All of
                // them and linethickness are required.
                unit.setxStart(Integer.parseInt(xStart.toString()));
                unit.setyStart(Integer.parseInt(yStart.toString()));
                unit.setxEnd(Integer.parseInt(xEnd.toString()));
                unit.setyEnd(Integer.parseInt(yEnd.toString()));
                unit.setThickness(Integer.parseInt(lineThickness.toString()));
            } else if (name.equals(new c.a.k("BAR"))) {
                // BAR reads x and y again as required values. A BAR without them cannot be loaded,
                // even though the shared x/y step above skipped missing values.
                c.a.i xStart = dict.a((Object) "x");
                c.a.i yStart = dict.a((Object) "y");
                c.a.i xWidth = dict.a((Object) "width");
                c.a.i yHeight = dict.a((Object) "height");
                unit.setX(Integer.valueOf(xStart.toString()));
                unit.setY(Integer.valueOf(yStart.toString()));
                unit.setBarWidth(Integer.valueOf(xWidth.toString()));
                unit.setBarHeight(Integer.valueOf(yHeight.toString()));
            } else if (name.equals(new c.a.k("REVERSE"))) {
                // REVERSE stores a start corner plus xwidth and yheight, all required, under the
                // same keys that saveTscParameter writes.
                c.a.i xStart = dict.a((Object) "xstart");
                c.a.i yStart = dict.a((Object) "ystart");
                c.a.i xWidth = dict.a((Object) "xwidth");
                c.a.i yHeight = dict.a((Object) "yheight");
                unit.setxStart(Integer.valueOf(xStart.toString()));
                unit.setyStart(Integer.valueOf(yStart.toString()));
                unit.setxWidth(Integer.valueOf(xWidth.toString()));
                unit.setyHeight(Integer.valueOf(yHeight.toString()));
            } else if (name.equals(new c.a.k("GRAPH"))) {
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i degree = dict.a((Object) "degree");

                // In GRAPH entries the file key "width" maps to setWide and "height" to setHeight,
                // the same fields BARCODE uses. All GRAPH keys are optional.
                c.a.i graph_width = dict.a((Object) "width");
                c.a.i graph_lineWidth = dict.a((Object) "lineWidth");
                c.a.i graph_height = dict.a((Object) "height");
                c.a.i graph_code = dict.a((Object) "code");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));

                if (graph_lineWidth != null)
                    unit.setLineWidth(Integer.valueOf(graph_lineWidth.g().toString()));
                if (graph_height != null)
                    unit.setHeight(Integer.valueOf(graph_height.g().toString()));
                if (graph_width != null)
                    unit.setWide(Integer.valueOf(graph_width.g().toString()));
                if (graph_code != null)
                    unit.setCode(graph_code.g().toString());
            } else if (name.equals(new c.a.k("TABLE"))) {
                //读取保存的表格文件名
                c.a.i filePath1 = dict.a((Object) "filePath");
                if (filePath1 != null) {
                    String name1 = filePath1.g().toString();
                    Log.d("PlistUtil", "parseFromTscPath: 表格路径：" + name1);
                    unit.setTableFileName(name1);
                    Log.d("PlistUtil", "parseFromTscPath: 设置表名");
                    // Table cell data is kept outside the layout file, in FilePaths.tableDir,
                    // under the name stored as filePath. saveTscParameter writes it there, and
                    // readTableFileNames lists those names from a layout file.
                    File file1 = new File(FilePaths.tableDir + File.separator + name1);
                    if (file1.exists()) {
                        Log.d("PlistUtil", "parseFromTscPath: 表格文件存在");
                        //设置表格的数据
                        String s = FileReadUtils.readFile(FilePaths.tableDir + File.separator + name1);
                        // The table file holds Base64 text of the JSON written by
                        // saveTscParameter. Base64.DEFAULT is used on both sides, and decoding
                        // accepts the line breaks that DEFAULT encoding inserts. new String uses
                        // the platform default charset, the same one s.getBytes() used when the
                        // file was saved.
                        byte[] decode = Base64.decode(s, Base64.DEFAULT);
                        String json = new String(decode);
                        Log.d("PlistUtil", "parseFromTscPath: 读取到表格数据转为字符串" + json);
                        Gson gson = GsonHolder.getGson();
                        Type type1 = new TypeToken<List<ScaleViewBean>>() {
                        }.getType();
                        Log.d("PlistUtil", "parseFromTscPath: 使用Gson解析表格数据");
                        List<List<ScaleViewBean>> tableList = gson.fromJson(json, type1);
                        unit.setTableList(tableList);
                        Log.d("PlistUtil", "parseFromTscPath: 将表格数据存入bean");
                        // selectMode, lineWidth, colList and rowList are read only after the data
                        // file was found. Each key is optional, and an absent one leaves the
                        // unit's value untouched.
                        c.a.i SelectMode = dict.a((Object) "selectMode");
                        Log.d("PlistUtil", "parseFromTscPath: 读取选择模式");
                        if (SelectMode != null) {
                            int i1 = Integer.parseInt(SelectMode.g().toString());
                            unit.setSelectMode(i1);
                            Log.d("PlistUtil", "parseFromTscPath: 将选择模式存入bean");
                        }
                        c.a.i LineWidth = dict.a((Object) "lineWidth");
                        Log.d("PlistUtil", "parseFromTscPath: 读取线宽");
                        if (LineWidth != null) {
                            int i1 = Integer.parseInt(LineWidth.g().toString());
                            unit.setTableLine(i1);
                            Log.d("PlistUtil", "parseFromTscPath: 将线宽存入bean");
                        }
                        // colList and rowList hold one integer per column width or row height,
                        // kept in file order. For example, [40, 60] gives widths 40 and 60. Every
                        // element must parse with Integer.valueOf.
                        c.a.d_2 ColList = (c.a.d_2) dict.a("colList");
                        Log.d("PlistUtil", "parseFromTscPath: 读取列宽集合");
                        if (ColList != null) {
                            List<Integer> list1 = new ArrayList<>();
                            c.a.i[] values = ColList.a();
                            for (int j = 0; j < values.length; j++) {
                                list1.add(Integer.valueOf(values[j].g().toString()));
                            }
                            unit.setColWidthList(list1);
                            Log.d("PlistUtil", "parseFromTscPath: 将列宽集合存入bean");
                        }
                        c.a.d_2 RowList = (c.a.d_2) dict.a("rowList");
                        Log.d("PlistUtil", "parseFromTscPath: 读取行高集合");
                        if (RowList != null) {
                            List<Integer> list1 = new ArrayList<>();
                            c.a.i[] values = RowList.a();
                            for (int j = 0; j < values.length; j++) {
                                list1.add(Integer.valueOf(values[j].g().toString()));
                            }
                            unit.setRowHeightList(list1);
                            Log.d("PlistUtil", "parseFromTscPath: 将行高集合存入bean");
                        }
                        Log.d("PlistUtil", "parseFromTscPath: 表格数据读取完全");
                    } else {
                        isHaveTable = false;
                        // Toast.makeText must run on a thread with a Looper, so a load that may
                        // meet a missing table has to run on such a thread. One toast is shown for
                        // each lost table, so two lost tables show it twice.
                        Toast.makeText(context, context.getString(R.string.str_table_data_lose), Toast.LENGTH_SHORT).show();
                        Log.d("PlistUtil", "parseFromTscPath: 丢失表格数据上");
                    }
                } else {
                    isHaveTable = false;
                    // An entry without filePath is handled like a missing data file: the table is
                    // reported as lost and skipped.
                    Toast.makeText(context, context.getString(R.string.str_table_data_lose), Toast.LENGTH_SHORT).show();
                    Log.d("PlistUtil", "parseFromTscPath: 丢失表格数据下");
                }


            } else {
                // 不支持的布局类型
                return null;
            }
            // Only the TABLE branch can clear isHaveTable. A table whose data file is missing, or
            // whose entry has no filePath, is left out of the list, while the rest of the layout
            // still loads and keeps its order.
            if (isHaveTable)
                unitList.add(unit);
        }
        expandPrinter.setUnit(unitList);
        inputStream.close();
        return expandPrinter;
    }


    /*
     * 创建一个图形对象
     */
    public static UnitEntity createGraphUnit(int type, int wide, int height, int lineWidth, int x, int y) {
        // The shape type is stored in code as its decimal string, so type 2 becomes "2". Both
        // loaders read code back as text.
        UnitEntity unit = new UnitEntity();
        unit.setName("GRAPH");
        unit.setWide(wide);
        unit.setHeight(height);
        unit.setLineWidth(lineWidth);
        unit.setCode(type + "");
        unit.setX(x);
        unit.setY(y);
        return unit;
    }

    /*
     * 创建一个图片布局对象
     */
    public static UnitEntity createPictureUnit(String path, int x, int y) {
        // Same fields as createResImageUnit. Only the name differs, and the save and load methods
        // use it to choose the unit's keys.
        UnitEntity unit = new UnitEntity();
        unit.setName("PICTURE");
        unit.setPath(path);
        unit.setX(x);
        unit.setY(y);
        return unit;
    }

    /*
     * 创建一个文本对象
     */
    public static UnitEntity createTextUnit(String content, int fontSize, int rotation, String font, int x, int y, int xMultiplication, int yMultiplication, int gravity, boolean recursion, int recursion_num) {
        // Values not passed here, such as fontStyle, view size or scale, keep their UnitEntity
        // starting values. On save, view size, fontSize, degree and scale are written only when
        // they are non-zero.
        UnitEntity unit = new UnitEntity();
        unit.setName("TEXT");
        unit.setFontSize(fontSize);
        unit.setContent(content);
        unit.setFont(font);
        unit.setRotation(rotation);
        unit.setX(x);
        unit.setY(y);

        unit.setxMultiplication(xMultiplication);
        unit.setyMultiplication(yMultiplication);
        unit.setGravity(gravity);

        unit.setRecursion(recursion);
        unit.setRecursion_num(recursion_num);
        return unit;
    }

    /*
     * 创建一个二维码对象
     */
    public static UnitEntity createQrCodeUnit(String content, int cellWidth, String ecclever, String mode, int rotation, int x, int y, String toptext, String bottomtext, ToastUtils.LabelType labelType) {
        UnitEntity unit = new UnitEntity();
        unit.setCellWidth(cellWidth);
        unit.setEcclever(ecclever);
        unit.setMode(mode);
        unit.setName("QRCODE");
        unit.setRotation(rotation);
        unit.setX(x);
        unit.setY(y);
        unit.setTopText(toptext);
        unit.setBottomText(bottomtext);
        // ESC layouts keep QR text in code and other layouts keep it in content. saveEscParameter
        // writes code, while loadTscParameter requires content, so labelType must match the
        // printer kind the unit will be saved for.
        if (labelType.equals(ToastUtils.LabelType.ESC))
            unit.setCode(content);
        else
            unit.setContent(content);
        return unit;
    }

    /*
     * 创建一个条形码布局
     */
    public static UnitEntity createBarCodeUnit(String code, String codeType, int height, int humanReable, int narrow, int rotation, int wide, int x, int y, String toptext, String bottomtext, boolean recursion, int recursion_num) {
        // No view size, scale or degree is set here, so those keys stay out of the saved file
        // until they are given non-zero values.
        UnitEntity unit = new UnitEntity();
        unit.setName("BARCODE");
        unit.setCode(code);
        unit.setCodeType(codeType);
        unit.setHeight(height);
        unit.setHumanReadable(humanReable);
        unit.setNarrow(narrow);
        unit.setRotation(rotation);
        unit.setWide(wide);
        unit.setX(x);
        unit.setY(y);
        unit.setTopText(toptext);
        unit.setBottomText(bottomtext);

        unit.setRecursion(recursion);
        unit.setRecursion_num(recursion_num);
        return unit;
    }

    /**
     * Copies savePath to savePrinterPath when savePath exists, and otherwise copies the bundled
     * R.raw.gprinter resource. The destination is truncated and rewritten. Any read or write error
     * is thrown as IOException, and a normal finish always returns true.
     */
    public static boolean copyRawFile(Context context, String savePath, String savePrinterPath) throws IOException {
        InputStream inputStream;
        File file = new File(savePath);
        if (file.exists())
            inputStream = new FileInputStream(file);
        else
            inputStream = context.getResources().openRawResource(R.raw.gprinter);
        byte[] bytes = new byte[1024];
        OutputStream outputStream = new FileOutputStream(savePrinterPath);
        int tmp;
        // read fills at most 1024 bytes and returns -1 at the end of the stream. Only tmp bytes
        // are written, so the last partial chunk is copied exactly; a 2500-byte source goes out as
        // 1024 + 1024 + 452.
        while ((tmp = inputStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, tmp);
        }
        outputStream.close();
        inputStream.close();
        return true;
    }


    /**
     * 这个方法将TSC指令保存到对应的集合中
     * 然后再保存到对应的文件中
     * 再通过XML的方式保存到对应的文件夹中
     *
     * @param context 上下文
     * @param bean    用于保存的实体类
     * @param path    保存的路径
     * @return 布尔类型
     * @throws IOException 可能会出现读取文件的异常
     */
    public static boolean saveTscParameter(Context context, PrinterParameter bean, String path, boolean useExclusive) throws IOException {
        //根对象
        c.a.g tscOrPrinter = new c.a.g();


        /*********************************打印机的型号****************************************************************/
        String type = bean.getType();
        //打印机的型号在更目录下

        /*********************************设置固定命令****************************************************************/
        int lenght = bean.getFixedCommand().size();
        LogUtils.log("@", "fixedCommandSize=" + lenght);
        // getFixedCommand must not be null. Each element is cast to String, and the array is sized
        // to the list, so an empty list writes an empty FixedCommand.
        c.a.d_2 fixedArray = new c.a.d_2(lenght);
        for (int i = 0; i < lenght; i++) {
            fixedArray.a(i, new c.a.k((String) bean.getFixedCommand().get(i)));
        }
        //将固定指令更目录下
        tscOrPrinter.a("FixedCommand", fixedArray);


        /*********************************设置可选命令****************************************************************/
        c.a.g optionalCommand = new c.a.g();

        c.a.g cashdrawer = new c.a.g();
        OptionalCommandEntity.Cashdrawer cash = bean.getOptionalCommand().getCashdrawer();
        // m, t1 and t2 are written as Integer values and parameter as a string. Both loaders cast
        // m, t1 and t2 to c.a.h and parameter to c.a.k, so changing the Java type written here
        // breaks those casts on load. The same pairing holds for interval and level in SOUND.
        cashdrawer.a("m", Integer.valueOf(cash.getM()));
        cashdrawer.a("parameter", cash.getParameter());
        cashdrawer.a("t1", Integer.valueOf(cash.getT1()));
        cashdrawer.a("t2", Integer.valueOf(cash.getT2()));

        //将key-value存入字典中
        c.a.g density = new c.a.g();
        density.a("n", bean.getOptionalCommand().getDensity().getN());


        c.a.g direction = new c.a.g();
        direction.a("n", bean.getOptionalCommand().getDirection().getN());

        c.a.g GAP = new c.a.g();
        OptionalCommandEntity.Gap gap = bean.getOptionalCommand().getGap();
        GAP.a("m", gap.getM());
        GAP.a("n", gap.getN());

        c.a.g REFERENCE = new c.a.g();
        OptionalCommandEntity.Reference reference = bean.getOptionalCommand().getReference();
        REFERENCE.a("x", reference.getX());
        REFERENCE.a("y", reference.getY());


        c.a.g SET_CUTTER = new c.a.g();
        SET_CUTTER.a("parameter", bean.getOptionalCommand().getCutter().getParameter());

        c.a.g SET_PEEL = new c.a.g();
        SET_PEEL.a("parameter", bean.getOptionalCommand().getPeel().getParameter());

        c.a.g SET_TEAR = new c.a.g();
        SET_TEAR.a("parameter", bean.getOptionalCommand().getTear().getParameter());

        c.a.g SOUND = new c.a.g();
        OptionalCommandEntity.Sound sound = bean.getOptionalCommand().getSound();
        SOUND.a("interval", Integer.valueOf(sound.getInterval()));
        SOUND.a("level", Integer.valueOf(sound.getLevel()));
        SOUND.a("parameter", sound.getParameter());

        c.a.g SPEED = new c.a.g();
        SPEED.a("n", bean.getOptionalCommand().getSpeed().getN());

        c.a.g SIZE = new c.a.g();
        OptionalCommandEntity.Size size = bean.getOptionalCommand().getSize();
        SIZE.a("width", size.getWidth());
        SIZE.a("height", size.getHeight());

        c.a.g copies = new c.a.g();
        OptionalCommandEntity.Copies copies2 = bean.getOptionalCommand().getCopies();
        // With no Copies on the bean, the count comes from the "print" entry of PrinterSettings,
        // so every saved TSC file carries a Copies group.
        if (copies2 != null)
            copies.a("n", copies2.getN());
        else {
            Map<String, String> stringMap = PrinterSettings.getSettings(context);
            OptionalCommandEntity.Copies copies1 = new OptionalCommandEntity.Copies();
            copies1.setN(stringMap.get("print"));
            copies.a("n", copies1.getN());
        }

        //将可选指令存到指定的节点中
        optionalCommand.a("CASHDRAWER", cashdrawer);
        optionalCommand.a("DENSITY", density);
        optionalCommand.a("DIRECTION", direction);
        optionalCommand.a("GAP", GAP);
        optionalCommand.a("REFERENCE", REFERENCE);

        optionalCommand.a("SET CUTTER", SET_CUTTER);
        optionalCommand.a("SET PEEL", SET_PEEL);
        optionalCommand.a("SET TEAR", SET_TEAR);
        optionalCommand.a("SOUND", SOUND);

        optionalCommand.a("SPEED", SPEED);
        optionalCommand.a("Size", SIZE);
        optionalCommand.a("Copies", copies);

        //设置给对应的字典中
        tscOrPrinter.a("OptionalCommand", optionalCommand);

        tscOrPrinter.a("Type", type);
        // background is written only when non-empty, so an empty background and a missing one load
        // the same way.
        if (!TextUtils.isEmpty(bean.getBackground()))
            tscOrPrinter.a("background", bean.getBackground());
        // The int becomes its decimal string, which is never empty, so paperDirection is always
        // written. loadTscParameter reads strings under four characters with Integer.parseInt, so
        // 1 is saved as "1" and loads back as 1. A negative value of three or more digits, such as
        // -100, would reach the boolean branch instead.
        String direction1 = bean.getPaperDirection() + "";
        if (!TextUtils.isEmpty(String.valueOf(direction1))) {
            tscOrPrinter.a("paperDirection", direction1 + "");
        }


        // 设置布局，一个布局对应一个dict

        List<UnitEntity> lists = bean.getUnit();
        c.a.d_2 listPlistArray = new c.a.d_2(lists.size());
        int i = 0;
        // Units are written in list order, and slot i matches position i of bean.getUnit(). The
        // loaders rebuild unitList in the same order, which keeps the drawing order intact.
        for (UnitEntity unit : lists) {

            c.a.g sonDict = new c.a.g();
            String key = unit.getName();
            if ("TEXT".equals(key)) {
                // Content is passed as bytes together with the charset name "utf-8".
                // String.getBytes() encodes with the platform default charset, which on Android is
                // UTF-8, so the two agree there.
                sonDict.a("content", new c.a.k(unit.getContent().getBytes(), "utf-8"));
                sonDict.a("font", unit.getFont());
                sonDict.a("name", unit.getName());
                sonDict.a("rotation", Integer.valueOf(unit.getRotation()));
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("x-multiplication", Integer.valueOf(unit.getxMultiplication()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("y-multiplication", Integer.valueOf(unit.getyMultiplication()));
                sonDict.a("gravity", Integer.valueOf(unit.getGravity()));
                sonDict.a("fontStyle", Integer.valueOf(unit.getFontStyle()));
                // Recursion and recursion_num are always written for TEXT, so a reloaded unit
                // always restores them from the file.
                sonDict.a("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.a("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                // Excel keys are written only when isExcel is true; otherwise only isExcel=false
                // is stored. The loaders read each Excel key only when it is present, so a
                // non-Excel unit keeps its starting Excel values after a round trip.
                if (unit.isExcel()) {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.a("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.a("excel_sheetName", unit.getExcelSheetName());
                    sonDict.a("excel_path", unit.getExcelPath());
                    sonDict.a("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.a("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.a("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.a("excel_reset_data", unit.getExcelResetData());
                    sonDict.a("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.a("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                // fontType is left out when null, and the loaders call setFontType only when the
                // key exists.
                if (unit.getFontType() != null)
                    sonDict.a("fontType", unit.getFontType());

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                // Zero means unset here. viewWidth, viewHeight, fontSize, degree and the scales
                // are written only when non-zero, and the loaders skip keys that are missing. A
                // unit saved with 0 therefore reloads with whatever a new UnitEntity starts with.
                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));
                int fontSize = unit.getFontSize();
                if (fontSize != 0)
                    sonDict.a("fontSize", Integer.valueOf(fontSize));
                float degree = unit.getDegree();
                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                float x = unit.getScaleX();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(x));
                float y = unit.getScaleY();
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(y));
                listPlistArray.a(i, sonDict);

            } else if ("BARCODE".equals(key)) {
                sonDict.a("code", unit.getCode());
                sonDict.a("code-type", unit.getCodeType());
                sonDict.a("height", Integer.valueOf(unit.getHeight()));
                sonDict.a("human-readable", Integer.valueOf(unit.getHumanReadable()));
                sonDict.a("name", unit.getName());
                sonDict.a("narrow", Integer.valueOf(unit.getNarrow()));
                sonDict.a("rotation", Integer.valueOf(unit.getRotation()));
                sonDict.a("wide", Integer.valueOf(unit.getWide()));
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("toptext", unit.getTopText());
                sonDict.a("bottomtext", unit.getBottomText());

                // showContent, Recursion and recursion_num are always written for barcodes, so a
                // reloaded barcode restores them from the file.
                sonDict.a("showContent", unit.isShowContent());
                sonDict.a("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.a("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                if (unit.isExcel()) {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.a("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.a("excel_sheetName", unit.getExcelSheetName());
                    sonDict.a("excel_path", unit.getExcelPath());
                    sonDict.a("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.a("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.a("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.a("excel_reset_data", unit.getExcelResetData());
                    sonDict.a("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.a("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));

                listPlistArray.a(i, sonDict);

            } else if ("QRCODE".equals(key)) {
                sonDict.a("cellwidth", Integer.valueOf(unit.getCellWidth()));
                sonDict.a("content", unit.getContent());
                sonDict.a("ecclever", unit.getEcclever());
                sonDict.a("mode", unit.getMode());
                sonDict.a("name", unit.getName());
                sonDict.a("rotation", Integer.valueOf(unit.getRotation()));
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("toptext", unit.getTopText());
                sonDict.a("bottomtext", unit.getBottomText());

                if (unit.isExcel()) {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.a("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.a("excel_sheetName", unit.getExcelSheetName());
                    sonDict.a("excel_path", unit.getExcelPath());
                    sonDict.a("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.a("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.a("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.a("excel_reset_data", unit.getExcelResetData());
                    sonDict.a("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.a("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();
                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));


                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                listPlistArray.a(i, sonDict);

            } else if ("PICTURE".equals(key)) {
                String s = unit.getPath();

                File file1 = new File(s);
                // A missing image file is only logged. The path is still saved, so the unit stays
                // in the layout.
                if (!file1.exists()) {
                    Log.e("PlistUtil", "图片路径不存在");
                }

                sonDict.a("name", unit.getName());
                sonDict.a("path", unit.getPath());
                int x = unit.getX();
                int y = unit.getY();

                sonDict.a("x", Integer.valueOf(x));
                sonDict.a("y", Integer.valueOf(y));
                System.out.println("  -----?????  x = " + x + "\ty = " + y);

                int width = unit.getViewWidth();
                int height = unit.getViewHeight();

                if (width != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (height != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x1 = unit.getScaleX();
                float y1 = unit.getScaleY();
                if (x1 != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y1 != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));

                System.out.println("---------------------------------------");

                listPlistArray.a(i, sonDict);

            } else if ("BOX".equals(key)) {
                sonDict.a("name", key);
                sonDict.a("xstart", Integer.valueOf(unit.getxStart()));
                sonDict.a("xend", Integer.valueOf(unit.getxEnd()));
                sonDict.a("ystart", Integer.valueOf(unit.getyStart()));
                sonDict.a("yend", Integer.valueOf(unit.getyEnd()));
                sonDict.a("linethickness", Integer.valueOf(unit.getThickness()));

                listPlistArray.a(i, sonDict);

            } else if ("BAR".equals(key)) {
                sonDict.a("name", key);
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("width", Integer.valueOf(unit.getBarWidth()));
                sonDict.a("height", Integer.valueOf(unit.getBarHeight()));

                listPlistArray.a(i, sonDict);

            } else if ("REVERSE".equals(key)) {
                sonDict.a("name", key);
                sonDict.a("xstart", Integer.valueOf(unit.getxStart()));
                sonDict.a("ystart", Integer.valueOf(unit.getyStart()));
                sonDict.a("xwidth", Integer.valueOf(unit.getxWidth()));
                sonDict.a("yheight", Integer.valueOf(unit.getyHeight()));

                listPlistArray.a(i, sonDict);

            } else if ("RESIMAGE".equals(key)) {
                sonDict.a("name", unit.getName());
                sonDict.a("path", unit.getPath());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));

                int width = unit.getViewWidth();
                int height = unit.getViewHeight();

                if (width != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (height != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x1 = unit.getScaleX();
                float y1 = unit.getScaleY();
                if (x1 != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y1 != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                listPlistArray.a(i, sonDict);

            } else if ("GRAPH".equals(key)) {

                sonDict.a("name", unit.getName());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));

                int width = unit.getViewWidth();
                int height = unit.getViewHeight();

                // width and height here come from the unit's wide and height fields, not from
                // viewWidth and viewHeight. Each is written only when non-zero, and code only when
                // it is non-null.
                int wide = unit.getWide();
                int height1 = unit.getHeight();
                int lineWidth = unit.getLineWidth();
                String code = unit.getCode();

                if (width != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (height != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                if (wide != 0)
                    sonDict.a("width", Integer.valueOf(unit.getWide()));
                if (height1 != 0)
                    sonDict.a("height", Integer.valueOf(unit.getHeight()));
                if (code != null)
                    sonDict.a("code", unit.getCode());
                if (lineWidth != 0)
                    sonDict.a("lineWidth", Integer.valueOf(unit.getLineWidth()));

                float x1 = unit.getScaleX();
                float y1 = unit.getScaleY();
                if (x1 != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y1 != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));

                listPlistArray.a(i, sonDict);

            } else if (key.equals("TABLE")) {

                //保存表格的绘制
                // 首先保存表格布局
                sonDict.a("name", unit.getName());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("selectMode", Integer.valueOf(unit.getSelectMode()));
                sonDict.a("lineWidth", Integer.valueOf(unit.getTableLine()));
                sonDict.a("filePath", unit.getTableFileName());


                // The column and row lists are stored as they are on the unit. loadTscParameter
                // reads each element back through Integer.valueOf, so each one must come back as
                // an integer string.
                sonDict.a("colList", unit.getColWidthList());
                sonDict.a("rowList", unit.getRowHeightList());

                listPlistArray.a(i, sonDict);

                // Cells are turned into JSON with GsonHolder's Gson, the same source
                // loadTscParameter uses to parse them back.
                List<List<ScaleViewBean>> tableList = unit.getTableList();
                Gson gson = GsonHolder.getGson();
                //将表格数据转为Json
                String s = gson.toJson(tableList);
                // The cells go to a separate Base64 file rather than into the layout file. The
                // directory and file are created first. FileOutputStream then replaces any earlier
                // contents, so saving the same table name again overwrites that file.
                byte[] encode = Base64.encode(s.getBytes(), Base64.DEFAULT);
                FileUtils.createDirectory(FilePaths.tableDir);
                FileUtils.createFile(FilePaths.tableDir, unit.getTableFileName());
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(FilePaths.tableDir + File.separator + unit.getTableFileName()));


                // The layout entry for this table is already in the array at this point, so an
                // IOException here aborts the save before the layout file itself is written.
                bufferedOutputStream.write(encode);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();

            }
            i++;
        }
        tscOrPrinter.a("Unit", listPlistArray);
        String savePath;
        // With useExclusive the file goes under FilePaths.dedicatedDir; otherwise it goes to the
        // app's private files directory. path is a name relative to whichever is chosen.
        if (useExclusive)
            savePath = FilePaths.dedicatedDir + File.separator + path;
        else
            savePath = context.getFilesDir().getPath() + File.separator + path;
        c.a.m.a(tscOrPrinter, new File(savePath));
        return true;
    }

    /**
     * Lists the table data file names referenced by TABLE units, in unit order. Duplicates are
     * kept, TABLE entries without filePath are skipped, and every Unit entry must have a name.
     */
    public static List<String> readTableFileNames(Context context, String path) throws c.a.l, IOException, ParseException, ParserConfigurationException, SAXException {
        File file = new File(path);
        InputStream inputStream = new FileInputStream(file);
        c.a.d_2 unit = (c.a.d_2) ((c.a.g) c.a.m.b(inputStream)).a("Unit");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < unit.b(); i++) {
            c.a.g dict = (c.a.g) unit.a(i);
            if (dict.a((Object) "name").equals(new c.a.k("TABLE"))) {
                c.a.i filePath = dict.a((Object) "filePath");
                if (filePath != null) {
                    names.add(filePath.g().toString());
                    Log.d("PlistUtil", "checkIsHaveTable: " + filePath.g().toString());
                }
            }
        }
        inputStream.close();
        return names;
    }

    /**
     * 根据文档中的参数创建一个默认的可选指令对象
     */
    public static OptionalCommandEntity createDefaultTscOptional(Context context) {
        // Apart from the fixed numbers below, every value comes from the saved printer settings.
        // String settings such as density, gap and speed are passed through as stored, and Map.get
        // gives null for a missing key.
        Map<String, String> printerSettings = PrinterSettings.getSettings(context);
        OptionalCommandEntity optional = new OptionalCommandEntity();

        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        // Integer.valueOf throws NumberFormatException when a setting is missing or not a number,
        // so "cash", "cutter", "tear" and "beep" must exist as integers. 0 maps to OFF and any
        // other number to ON.
        String cashdrawerOpen = Integer.valueOf(printerSettings.get("cash")) == 0 ? "OFF" : "ON";
        cashdrawer.setParameter(cashdrawerOpen);
        // Only the drawer's on/off state comes from the settings. The timing values are fixed at
        // t1 = t2 = 255 and m = 0.
        cashdrawer.setT1(255);
        cashdrawer.setT2(255);
        cashdrawer.setM(0);

        String density = printerSettings.get("density");
        OptionalCommandEntity.Density density1 = new OptionalCommandEntity.Density();
        density1.setN(density);

        OptionalCommandEntity.Direction direction = new OptionalCommandEntity.Direction();
        direction.setN("");

        String gap_m = printerSettings.get("gap");
        String gap_n = printerSettings.get("gap_offset");
        OptionalCommandEntity.Gap gap = new OptionalCommandEntity.Gap();
        gap.setM(gap_m);
        gap.setN(gap_n);

        String reference_x = printerSettings.get("reference_x");
        String reference_y = printerSettings.get("reference_y");
        OptionalCommandEntity.Reference reference = new OptionalCommandEntity.Reference();
        reference.setX(reference_x + "" + 16);
        reference.setY(reference_y);

        String cutter = Integer.valueOf(printerSettings.get("cutter")) == 0 ? "OFF" : "ON";
        OptionalCommandEntity.Cutter cutter1 = new OptionalCommandEntity.Cutter();
        cutter1.setParameter(cutter);

        int tear = Integer.valueOf(printerSettings.get("tear"));
        String tear_parameter = tear == 0 ? "OFF" : "ON";
        OptionalCommandEntity.Tear tear1 = new OptionalCommandEntity.Tear();
        OptionalCommandEntity.Peel peel = new OptionalCommandEntity.Peel();
        // The tear setting selects one of three modes. 0 turns both tear and peel OFF, 1 turns
        // only peel ON, and 2 turns only tear ON. Any other value leaves Tear and Peel without a
        // parameter.
        if (tear_parameter.equals("OFF")) {
            tear1.setParameter("OFF");
            peel.setParameter("OFF");
        } else if (tear == 1) {
            tear1.setParameter("OFF");
            peel.setParameter("ON");
        } else if (tear == 2) {
            tear1.setParameter("ON");
            peel.setParameter("OFF");
        }


        String beep = Integer.valueOf(printerSettings.get("beep")) == 0 ? "OFF" : "ON";
        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(beep);
        // Only the beep on/off state comes from the settings; interval and level are fixed.
        sound.setInterval(1000);
        sound.setLevel(1);

        String speed = printerSettings.get("speed");
        OptionalCommandEntity.Speed speed1 = new OptionalCommandEntity.Speed();
        speed1.setN(speed);

        // getPaperSize is read with the width at index 0 and the height at index 1. Both are
        // stored as decimal strings.
        int[] paperSize = PrinterSettings.getPaperSize(context);
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        size.setWidth(String.valueOf(paperSize[0]));
        size.setHeight(String.valueOf(paperSize[1]));

        String print = printerSettings.get("print");
        OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
        copies.setN(print);

        optional.setCashdrawer(cashdrawer);
        optional.setDensity(density1);
        optional.setDirection(direction);
        optional.setGap(gap);
        optional.setReference(reference);
        optional.setCutter(cutter1);
        optional.setPeel(peel);
        optional.setTear(tear1);
        optional.setSound(sound);
        optional.setSpeed(speed1);
        optional.setSize(size);
        optional.setCopies(copies);
        return optional;
    }

    public static UnitEntity createResImageUnit(String path, int x, int y) {
        UnitEntity unit = new UnitEntity();
        unit.setName("RESIMAGE");
        unit.setPath(path);
        unit.setX(x);
        unit.setY(y);
        return unit;
    }


    /**
     * 这个方法将ESC指令保存到对应的集合中
     * 再通过XML的方式保存到对应的文件夹中
     *
     * @param context 上下文
     * @param bean    用于保存的实体类
     * @param path    保存的路径
     * @return 布尔类型
     * @throws IOException 可能会出现读取文件的异常
     */
    public static boolean saveEscParameter(Context context, PrinterParameter bean, String path, boolean useExclusive) throws IOException {
        //根对象
        c.a.g tscOrPrinter = new c.a.g();

        /*********************************打印机的型号********************************/
        String type = bean.getType();
        //打印机的型号在更目录下

        /*********************************设置可选命令********************************/
        c.a.g optionalCommand = new c.a.g();

        c.a.g cashdrawer = new c.a.g();
        OptionalCommandEntity.Cashdrawer cash = bean.getOptionalCommand().getCashdrawer();
        cashdrawer.a("m", Integer.valueOf(cash.getM()));
        cashdrawer.a("parameter", cash.getParameter());
        cashdrawer.a("t1", Integer.valueOf(cash.getT1()));
        cashdrawer.a("t2", Integer.valueOf(cash.getT2()));

        // ESC uses a "CUTTER" group with parameter and m, and a "SOUND" group with m, n, t and
        // parameter. The numeric values are Integers and the parameters are strings, matching the
        // casts in loadEscParameter.
        c.a.g CUTTER = new c.a.g();
        OptionalCommandEntity.Cutter cash1 = bean.getOptionalCommand().getCutter();
        CUTTER.a("parameter", cash1.getParameter());
        CUTTER.a("m", Integer.valueOf(cash1.getM()));

        c.a.g SOUND = new c.a.g();
        OptionalCommandEntity.Sound sound = bean.getOptionalCommand().getSound();
        SOUND.a("m", Integer.valueOf(sound.getM()));
        SOUND.a("n", Integer.valueOf(sound.getN()));
        SOUND.a("t", Integer.valueOf(sound.getLevel()));
        SOUND.a("parameter", sound.getParameter());

        c.a.g SIZE = new c.a.g();
        OptionalCommandEntity.Size size = bean.getOptionalCommand().getSize();
        SIZE.a("width", size.getWidth());
        SIZE.a("height", size.getHeight());

        c.a.g copies = new c.a.g();
        OptionalCommandEntity.Copies copies2 = bean.getOptionalCommand().getCopies();
        // The ESC save falls back to PrinterSettings.getCopies rather than the "print" entry used
        // for TSC. The count is stored as its decimal string, so 2 becomes "2".
        if (copies2 != null)
            copies.a("n", copies2.getN());
        else {
            copies2 = new OptionalCommandEntity.Copies();
            copies2.setN(String.valueOf(PrinterSettings.getCopies(context)));
            copies.a("n", copies2.getN());
        }

        optionalCommand.a("CASHDRAWER", cashdrawer);
        optionalCommand.a("CUTTER", CUTTER);
        optionalCommand.a("SOUND", SOUND);
        optionalCommand.a("Size", SIZE);
        optionalCommand.a("Copies", copies);

        tscOrPrinter.a("OptionalCommand", optionalCommand);
        tscOrPrinter.a("Type", type);

        List<UnitEntity> lists = bean.getUnit();
        int temp = lists.size();
        c.a.d_2 listPlistArray = new c.a.d_2(temp);
        for (int i = 0; i < temp; i++) {
            c.a.g sonDict = new c.a.g();
            UnitEntity unit = lists.get(i);
            String key = unit.getName();
            if ("TEXT".equals(key)) {
                sonDict.a("content", unit.getContent());
                sonDict.a("name", unit.getName());
                sonDict.a("font", unit.getFont());
                // These style flags are stored as the strings their getters return and read back
                // with toString, so their text form is what has to stay stable.
                sonDict.a("emphasized", unit.getEmphaSized());
                sonDict.a("doubleheight", unit.getDoubleHeight());/*倍大小*/
                sonDict.a("doublewidth", unit.getDoubleWidth());/*倍大小*/
                sonDict.a("underline", unit.getUnderLine());
                sonDict.a("strike", unit.getStrike());
                sonDict.a("upsizedown", unit.getUpsizedown());
                sonDict.a("rotation90", unit.getRotation90());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("feedlines", Integer.valueOf(unit.getFeedlines()));

                sonDict.a("fontStyle", Integer.valueOf(unit.getFontStyle()));
                sonDict.a("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.a("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                if (unit.isExcel()) {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.a("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.a("excel_sheetName", unit.getExcelSheetName());
                    sonDict.a("excel_path", unit.getExcelPath());
                    sonDict.a("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.a("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.a("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.a("excel_reset_data", unit.getExcelResetData());
                    sonDict.a("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.a("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                if (unit.getFontType() != null)
                    sonDict.a("fontType", unit.getFontType());

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));


                int fontSize = unit.getFontSize();
                if (fontSize != 0)
                    sonDict.a("fontSize", Integer.valueOf(fontSize));

                float degree = unit.getDegree();
                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));

                float x = unit.getScaleX();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                float y = unit.getScaleY();
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                listPlistArray.a(i, sonDict);
            } else if ("BARCODE".equals(key)) {
                sonDict.a("name", unit.getName());
                sonDict.a("code", unit.getCode());
                sonDict.a("code-type", unit.getCodeType());
                sonDict.a("wide", Integer.valueOf(unit.getWide()));
                sonDict.a("height", Integer.valueOf(unit.getHeight()));
                sonDict.a("human-readable", Integer.valueOf(unit.getHumanReadable()));

                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("toptext", unit.getTopText());
                sonDict.a("bottomtext", unit.getBottomText());

                sonDict.a("showContent", unit.isShowContent());
                sonDict.a("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.a("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                if (unit.isExcel()) {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.a("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.a("excel_sheetName", unit.getExcelSheetName());
                    sonDict.a("excel_path", unit.getExcelPath());
                    sonDict.a("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.a("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.a("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.a("excel_reset_data", unit.getExcelResetData());
                    sonDict.a("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.a("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.a("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                listPlistArray.a(i, sonDict);

            } else if ("QRCODE".equals(key)) {
                // ESC QR codes store code, content and height. The TSC keys cellwidth, ecclever
                // and mode are not written.
                sonDict.a("code", unit.getCode());
                sonDict.a("name", unit.getName());
                sonDict.a("content", unit.getContent());
                sonDict.a("height", Integer.valueOf(unit.getHeight()));
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));
                sonDict.a("toptext", unit.getTopText());
                sonDict.a("bottomtext", unit.getBottomText());

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();
                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                listPlistArray.a(i, sonDict);

            } else if ("PICTURE".equals(key)) {
                sonDict.a("name", unit.getName());
                sonDict.a("path", unit.getPath());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));

                String s = unit.getPath();
                File file1 = new File(s);
                file1.renameTo(new File(file1.getAbsoluteFile().getParentFile().getPath(), path));

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                listPlistArray.a(i, sonDict);

            } else if ("RESIMAGE".equals(key)) {
                sonDict.a("name", unit.getName());
                sonDict.a("path", unit.getPath());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));
                listPlistArray.a(i, sonDict);

            } else if ("GRAPH".equals(key)) {
                sonDict.a("name", unit.getName());
                sonDict.a("x", Integer.valueOf(unit.getX()));
                sonDict.a("y", Integer.valueOf(unit.getY()));

                int width = unit.getViewWidth();
                int height = unit.getViewHeight();

                int wide = unit.getWide();
                int height1 = unit.getHeight();
                int lineWidth = unit.getLineWidth();
                String code = unit.getCode();

                if (width != 0)
                    sonDict.a("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (height != 0)
                    sonDict.a("viewHeight", Integer.valueOf(unit.getViewHeight()));

                if (wide != 0)
                    sonDict.a("width", Integer.valueOf(unit.getWide()));
                if (height1 != 0)
                    sonDict.a("height", Integer.valueOf(unit.getHeight()));
                if (code != null)
                    sonDict.a("code", unit.getCode());
                if (lineWidth != 0)
                    sonDict.a("lineWidth", Integer.valueOf(unit.getLineWidth()));

                float x = unit.getScaleX();
                float y = unit.getScaleY();
                if (x != 0)
                    sonDict.a("scaleX", Float.valueOf(unit.getScaleX()));
                if (y != 0)
                    sonDict.a("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.a("degree", Float.valueOf(degree));

                listPlistArray.a(i, sonDict);

            } else if (key.equals("TABLE")) {
                // ESC模式下不保存表格
            }
        }
        tscOrPrinter.a("Unit", listPlistArray);
        String url;
        // Same location rule as saveTscParameter: FilePaths.dedicatedDir when useExclusive is
        // true, otherwise the app's files directory.
        if (useExclusive)
            url = FilePaths.dedicatedDir + File.separator + path;
        else
            url = context.getFilesDir().getPath() + File.separator + path;
        c.a.m.a(tscOrPrinter, new File(url));
        return true;
    }

    /**
     * Returns "" when the file has no background key. saveTscParameter writes the key only for a
     * non-empty background, and saveEscParameter never writes it.
     */
    public static String readBackground(Context context, String filePath) throws c.a.l, IOException, ParseException, ParserConfigurationException, SAXException {
        File file = new File(filePath);
        InputStream inputStream = new FileInputStream(file);
        c.a.g root = (c.a.g) c.a.m.b(inputStream);
        c.a.k background = (c.a.k) root.a("background");
        String s = "";
        if (background != null)
            s = background.g().toString();
        inputStream.close();
        return s;
    }

    /**
     * 根据文档中的参数创建一个默认的可选指令对象
     */
    public static OptionalCommandEntity createDefaultEscOptional(Context context) {
        // ESC defaults cover only cash drawer, cutter, sound, size and copies, the same groups
        // that saveEscParameter writes and loadEscParameter reads.
        OptionalCommandEntity optional = new OptionalCommandEntity();

        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        cashdrawer.setParameter("OFF");
        cashdrawer.setT1(255);
        cashdrawer.setT2(255);
        cashdrawer.setM(0);

        OptionalCommandEntity.Cutter cutter = new OptionalCommandEntity.Cutter();
        // Only the on/off parameters of cutter and sound come from PrinterSettings. The numeric
        // fields are fixed defaults.
        cutter.setParameter(String.valueOf(PrinterSettings.getCutter(context)));
        cutter.setM(1);

        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(String.valueOf(PrinterSettings.getSound(context)));
        sound.setT(1);
        sound.setM(2);
        sound.setN(1);

        int size = PrinterSettings.getPaperWidth(context);
        OptionalCommandEntity.Size size1 = new OptionalCommandEntity.Size();
        size1.setWidth(String.valueOf(size));
        // loadEscParameter reads only "width" back from Size, so the height set here is not
        // restored when the file is loaded.
        size1.setHeight(String.valueOf(-1));

        int size2 = PrinterSettings.getCopies(context);
        OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
        copies.setN(size2 + "");

        optional.setCashdrawer(cashdrawer);
        optional.setCutter(cutter);
        optional.setSound(sound);
        optional.setSize(size1);
        optional.setCopies(copies);
        return optional;

    }

    /**
     * Unlike createDefaultTscParameter, this sets no fixed commands. ESC files have no
     * FixedCommand key, and neither saveEscParameter nor loadEscParameter uses one.
     */
    public static PrinterParameter createDefaultEscParameter(Context context) {
        PrinterParameter expandPrinter = new PrinterParameter();
        OptionalCommandEntity entity = createDefaultEscOptional(context);
        expandPrinter.setType("ESC");
        expandPrinter.setOptionalCommand(entity);
        return expandPrinter;
    }


    public static PrinterParameter loadEscParameter(Context context, String filePath) throws c.a.l, IOException, ParseException, ParserConfigurationException, SAXException {

        PrinterParameter expandPrinter = new PrinterParameter();

        File file = new File(filePath);
        InputStream inputStream = new FileInputStream(file);
        // ESC files are read for OptionalCommand, Type and Unit only. FixedCommand, background and
        // paperDirection are ignored.
        c.a.g root = (c.a.g) c.a.m.b(inputStream);

        /**********************************OPTIONALCOMMAND********************************************************************/
        OptionalCommandEntity entity = new OptionalCommandEntity();

        c.a.g optionalCommand = (c.a.g) root.a("OptionalCommand");


        c.a.g CASHDRAWERO = (c.a.g) optionalCommand.a("CASHDRAWER");
        c.a.h CASHDRAWERO_m = (c.a.h) CASHDRAWERO.a("m");
        c.a.k CASHDRAWERO_parameter = (c.a.k) CASHDRAWERO.a("parameter");
        c.a.h CASHDRAWERO_t1 = (c.a.h) CASHDRAWERO.a("t1");
        c.a.h CASHDRAWERO_t2 = (c.a.h) CASHDRAWERO.a("t2");
        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        cashdrawer.setParameter(CASHDRAWERO_parameter.toString());
        cashdrawer.setM(Integer.valueOf(CASHDRAWERO_m.toString()));
        cashdrawer.setT1(Integer.valueOf(CASHDRAWERO_t1.toString()));
        cashdrawer.setT2(Integer.valueOf(CASHDRAWERO_t2.toString()));

        entity.setCashdrawer(cashdrawer);


        // The ESC option groups differ from the TSC ones ("CUTTER" rather than "SET CUTTER", and
        // t/m/n rather than interval/level). Because of this the two file kinds cannot be loaded
        // by each other's loader.
        c.a.g CUTTER = (c.a.g) optionalCommand.a("CUTTER");
        c.a.k CUTTER_parameter = (c.a.k) CUTTER.a("parameter");
        c.a.h CUTTER_m = (c.a.h) CUTTER.a("m");
        OptionalCommandEntity.Cutter cutter = new OptionalCommandEntity.Cutter();
        cutter.setParameter(CUTTER_parameter.toString());
        cutter.setM(Integer.valueOf(CUTTER_m.toString()));

        entity.setCutter(cutter);


        c.a.g SOUND = (c.a.g) optionalCommand.a("SOUND");
        c.a.h SOUND_t = (c.a.h) SOUND.a("t");
        c.a.h SOUND_m = (c.a.h) SOUND.a("m");
        c.a.h SOUND_n = (c.a.h) SOUND.a("n");
        c.a.k SOUND_parameter = (c.a.k) SOUND.a("parameter");
        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(SOUND_parameter.toString());
        sound.setT(Integer.valueOf(SOUND_t.toString()));
        sound.setM(Integer.valueOf(SOUND_m.toString()));
        sound.setN(Integer.valueOf(SOUND_n.toString()));

        entity.setSound(sound);

        c.a.g SIZE = (c.a.g) optionalCommand.a("Size");
        c.a.i SIZE_width = SIZE.a("width");
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        // Only width is read; a Size group without it gets "58". setHeight is never called for ESC
        // files.
        size.setWidth(SIZE_width != null ? SIZE_width.toString() : "58");

        entity.setSize(size);

        c.a.g COPIES = (c.a.g) optionalCommand.a("Copies");
        if (COPIES != null) {
            c.a.k COPY_n = (c.a.k) COPIES.a("n");
            if (COPY_n != null) {
                OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
                copies.setN(COPY_n.toString());
                entity.setCopies(copies);
            }
        }

        expandPrinter.setOptionalCommand(entity);// 设置可选参数对象


        /**********************************TYPE********************************************************************/
        c.a.k type = (c.a.k) root.a("Type");
        expandPrinter.setType(type.toString());// 设置类型


        /**********************************UNIT********************************************************************/
        List<UnitEntity> unitList = new ArrayList<UnitEntity>();
        c.a.d_2 plistArray = (c.a.d_2) root.a("Unit");

        for (int i = 0; i < plistArray.b(); i++) {

            UnitEntity unit = new UnitEntity();
            c.a.g dict = (c.a.g) plistArray.a(i);
            c.a.i name = dict.a((Object) "name");
            c.a.i x = dict.a((Object) "x");
            c.a.i y = dict.a((Object) "y");
            unit.setName(name.toString());
            if (x != null)
                unit.setX(Integer.valueOf(x.toString()));
            if (y != null)
                unit.setY(Integer.valueOf(y.toString()));

            if (name.equals(new c.a.k("TEXT"))) {
                c.a.i content = dict.a((Object) "content");
                c.a.i font = dict.a((Object) "font");
                c.a.i fontStyle = dict.a((Object) "fontStyle");
                c.a.i fontType = dict.a((Object) "fontType");
                c.a.i emphasized = dict.a((Object) "emphasized");
                c.a.i doubleheight = dict.a((Object) "doubleheight");
                c.a.i doublewidth = dict.a((Object) "doublewidth");
                c.a.i underline = dict.a((Object) "underline");
                c.a.i rotation90 = dict.a((Object) "rotation90");
                c.a.i strike = dict.a((Object) "strike");
                c.a.i upsizedown = dict.a((Object) "upsizedown");
                c.a.i feedlines = dict.a((Object) "feedlines");
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i degree = dict.a((Object) "degree");
                c.a.i fontSize = dict.a((Object) "fontSize");

                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");

                c.a.i Recursion = dict.a((Object) "Recursion");
                c.a.i Recursion_num = dict.a((Object) "recursion_num");

                c.a.i isExcel = dict.a((Object) "isExcel");
                c.a.i excel_direction = dict.a((Object) "excel_direction");
                c.a.i excel_sheetName = dict.a((Object) "excel_sheetName");
                c.a.i excel_path = dict.a((Object) "excel_path");
                c.a.i excel_sheet = dict.a((Object) "excel_sheet");
                c.a.i excel_r = dict.a((Object) "excel_row");
                c.a.i excel_c = dict.a((Object) "excel_col");
                c.a.i excel_reset_col = dict.a((Object) "excel_reset_col");
                c.a.i excel_reset_row = dict.a((Object) "excel_reset_row");
                c.a.i excel_reset_data = dict.a((Object) "excel_reset_data");


                // For ESC TEXT only content is required. font and the emphasized, double size,
                // underline, rotation90, strike and upsizedown flags are each optional and kept as
                // strings.
                unit.setContent(content.toString());

                if (fontStyle != null)
                    unit.setFontStyle(Integer.valueOf(fontStyle.g().toString()));

                if (fontType != null)
                    unit.setFontType(fontType.g().toString());

                if (font != null)
                    unit.setFont(font.toString());

                if (emphasized != null)
                    unit.setEmphaSized(emphasized.toString());

                if (doubleheight != null)
                    unit.setDoubleHeight(doubleheight.toString());

                if (doublewidth != null)
                    unit.setDoubleWidth(doublewidth.toString());

                if (underline != null)
                    unit.setUnderLine(underline.toString());

                if (rotation90 != null)
                    unit.setRotation90(rotation90.toString());

                if (strike != null)
                    unit.setStrike(strike.toString());

                if (upsizedown != null)
                    unit.setUpsizedown(upsizedown.toString());

                if (feedlines != null)
                    unit.setFeedlines(Integer.valueOf(feedlines.toString()));

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));

                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));

                if (fontSize != null)
                    unit.setFontSize(Integer.valueOf(fontSize.g().toString()));

                if (scaleX != null)
                    unit.setScaleX(Float.parseFloat(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.parseFloat(scaleY.g().toString()));

                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.g().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.g().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.g().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.g().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.g().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.g().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.g().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.g().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.g().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.g().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.g().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.g().toString()));


            } else if (name.equals(new c.a.k("BARCODE"))) {
                c.a.i code = dict.a((Object) "code");
                c.a.i codeType = dict.a((Object) "code-type");
                c.a.i humanReadable = dict.a((Object) "human-readable");
                c.a.i topText = dict.a((Object) "toptext");
                c.a.i bottomText = dict.a((Object) "bottomtext");
                c.a.i wide = dict.a((Object) "wide");
                c.a.i height = dict.a((Object) "height");
                c.a.i xBarCode = dict.a((Object) "x");
                c.a.i yBarCode = dict.a((Object) "y");

                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i degree = dict.a((Object) "degree");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");

                c.a.i showContent = dict.a((Object) "showContent");
                c.a.i Recursion = dict.a((Object) "Recursion");
                c.a.i Recursion_num = dict.a((Object) "recursion_num");

                c.a.i isExcel = dict.a((Object) "isExcel");
                c.a.i excel_direction = dict.a((Object) "excel_direction");
                c.a.i excel_sheetName = dict.a((Object) "excel_sheetName");
                c.a.i excel_path = dict.a((Object) "excel_path");
                c.a.i excel_sheet = dict.a((Object) "excel_sheet");
                c.a.i excel_r = dict.a((Object) "excel_row");
                c.a.i excel_c = dict.a((Object) "excel_col");
                c.a.i excel_reset_col = dict.a((Object) "excel_reset_col");
                c.a.i excel_reset_row = dict.a((Object) "excel_reset_row");
                c.a.i excel_reset_data = dict.a((Object) "excel_reset_data");

                // ESC barcodes require code, code-type and human-readable. narrow and rotation are
                // neither saved nor read in ESC files.
                unit.setCode(code.toString());
                unit.setCodeType(codeType.toString());
                unit.setHumanReadable(Integer.valueOf(humanReadable.toString()));
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));

                if (showContent != null)
                    unit.setShowContent(Boolean.parseBoolean(showContent.g().toString()));

                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.g().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.g().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.g().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.g().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.g().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.g().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.g().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.g().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.g().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.g().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.g().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.g().toString()));

                // wide, height, x and y are required for an ESC barcode and are applied after the
                // optional keys. The x and y set here replace the values applied before the name
                // check.
                unit.setWide(Integer.valueOf(wide.toString()));
                unit.setHeight(Integer.valueOf(height.toString()));
                unit.setWide(Integer.valueOf(wide.toString()));
                unit.setX(Integer.valueOf(xBarCode.toString()));
                unit.setY(Integer.valueOf(yBarCode.toString()));

            } else if (name.equals(new c.a.k("QRCODE"))) {
                c.a.i cellwidth = dict.a((Object) "cellwidth");
                c.a.i topText = dict.a((Object) "toptext");
                c.a.i bottomText = dict.a((Object) "bottomtext");

                c.a.i code = dict.a((Object) "code");
                c.a.i height = dict.a((Object) "height");

                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i degree = dict.a((Object) "degree");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");

                c.a.i isExcel = dict.a((Object) "isExcel");
                c.a.i excel_direction = dict.a((Object) "excel_direction");
                c.a.i excel_sheetName = dict.a((Object) "excel_sheetName");
                c.a.i excel_path = dict.a((Object) "excel_path");
                c.a.i excel_sheet = dict.a((Object) "excel_sheet");
                c.a.i excel_r = dict.a((Object) "excel_row");
                c.a.i excel_c = dict.a((Object) "excel_col");
                c.a.i excel_reset_col = dict.a((Object) "excel_reset_col");
                c.a.i excel_reset_row = dict.a((Object) "excel_reset_row");
                c.a.i excel_reset_data = dict.a((Object) "excel_reset_data");


                // saveEscParameter does not write cellwidth, so ESC files saved here fall back to
                // 4. height is required and is applied after all optional keys.
                if (cellwidth != null)
                    unit.setCellWidth(Integer.valueOf(cellwidth.toString()));
                else
                    unit.setCellWidth(4);

                if (code != null)
                    unit.setCode(code.toString());

                if (dict.a((Object) "content") != null)
                    unit.setContent(dict.a((Object) "content").toString());
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.g().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.g().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.g().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.g().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.g().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.g().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.g().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.g().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.g().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.g().toString()));

                unit.setHeight(Integer.valueOf(height.toString()));
            } else if (name.equals(new c.a.k("PICTURE"))) {

                // path is required for PICTURE; the size, scale and degree keys are optional.
                unit.setPath(dict.a((Object) "path").toString());

                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i degree = dict.a((Object) "degree");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));

                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));


            } else if (name.equals(new c.a.k("RESIMAGE"))) {
                unit.setPath(dict.a((Object) "path").toString());
                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i degree = dict.a((Object) "degree");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));
            } else if (name.equals(new c.a.k("PDF_417"))) {

            } else if (name.equals(new c.a.k("GRAPH"))) {
                c.a.i graph_width = dict.a((Object) "width");
                c.a.i graph_lineWidth = dict.a((Object) "lineWidth");
                c.a.i graph_height = dict.a((Object) "height");
                c.a.i graph_code = dict.a((Object) "code");

                c.a.i viewWidth = dict.a((Object) "viewWidth");
                c.a.i viewHeight = dict.a((Object) "viewHeight");
                c.a.i scaleX = dict.a((Object) "scaleX");
                c.a.i scaleY = dict.a((Object) "scaleY");
                c.a.i degree = dict.a((Object) "degree");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.g().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.g().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.g().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.g().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.g().toString()));


                if (graph_width != null)
                    unit.setWide(Integer.valueOf(graph_width.g().toString()));
                if (graph_height != null)
                    unit.setHeight(Integer.valueOf(graph_height.g().toString()));
                if (graph_lineWidth != null)
                    unit.setLineWidth(Integer.valueOf(graph_lineWidth.g().toString()));
                if (graph_code != null)
                    unit.setCode(graph_code.g().toString());

            } else if (name.equals(new c.a.k("TABLE"))) {
            } else {
                // Any name other than TEXT, BARCODE, QRCODE, PICTURE, RESIMAGE, PDF_417, GRAPH or
                // TABLE makes the whole load return null. BOX, BAR and REVERSE are not accepted in
                // ESC files.
                return null;
            }
            // PDF_417 and TABLE entries reach this point with only name, x and y set. Unlike
            // loadTscParameter, no ESC unit is ever left out of the list.
            unitList.add(unit);
        }
        expandPrinter.setUnit(unitList);
        return expandPrinter;
    }

    /**
     * Returns the "gprinter" folder under external storage. The directory is not created here.
     */
    public static String getPrinterDirectory(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "gprinter";
        return path;
    }

}
