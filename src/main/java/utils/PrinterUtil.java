/*
 * Converts label layouts between PrinterParameter objects and XML property-list files, using the
 * dd-plist library. Two file flavours exist, TSC and ESC, and the "Type" string in the root
 * dictionary records which one was written. Each loader parses the file into a root dictionary and
 * reads three things in turn: the OptionalCommand dictionary of option groups, the Type string,
 * and the Unit array of layout elements, dispatching each element on its "name" key. Each saver
 * builds the same tree from the bean and writes it as XML, either to a dedicated directory or to
 * the app's files directory. TABLE elements keep their cell data in a separate Base64-encoded JSON
 * file under FilePaths.tableDir, and the dictionary's "filePath" key links the two. The default
 * builders fill the option groups from PrinterSettings, and the create*Unit factories build single
 * layout elements in memory.
 */
package utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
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

import db.PrinterSettings;
import tool.LogUtils;
import ui.util.TextFileReader;
import model.OptionalCommandEntity;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;

import org.xml.sax.SAXException;

/**
 * Holds only static methods and declares no fields, so calls share no in-memory state. They do
 * share on-disk layouts: the key names and value types that a save method writes must match what
 * the matching load method casts them to.
 */
public class PrinterUtil {


    /**
     * Parses the whole property list at filePath, casts its root to a dictionary and returns the
     * text of the "Type" key. That is the value both save methods write from bean.getType(). A
     * root that is not a dictionary causes a ClassCastException, and a missing "Type" key causes a
     * NullPointerException from toString.
     */
    public static String readPrinterType(String filePath) throws PropertyListFormatException, IOException, ParseException, ParserConfigurationException, SAXException {
        NSDictionary root = (NSDictionary) PropertyListParser.parse(new File(filePath));
        return root.objectForKey("Type").toString();
    }

    /**
     * Builds a fresh TSC parameter without reading any file. The fixed command list holds five
     * command strings, kept in the order added, and the option groups come from
     * createDefaultTscOptional, which reads the current PrinterSettings values. No unit list is
     * set here, so the caller adds layout elements afterwards.
     */
    public static PrinterParameter createDefaultTscParameter(Context context) {
        PrinterParameter parameter = new PrinterParameter();
        List<String> list = new ArrayList<>();
        list.add("SET HEAD ON");
        list.add("SET PRINTKEY OFF");
        list.add("SET KEY1 ON");
        list.add("SHIFT 0");
        list.add("CLS");
        parameter.setFixedCommand(list);
        OptionalCommandEntity entity = createDefaultTscOptional(context);
        parameter.setType("TSC");
        parameter.setOptionalCommand(entity);
        return parameter;
    }

    /**
     * 从指定的plist文件中读取TSC参数
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return 读取到的参数，遇到不支持的布局类型时返回null
     */
    public static PrinterParameter loadTscParameter(Context context, String filePath) throws PropertyListFormatException, IOException, ParseException, ParserConfigurationException, SAXException {
        //首先创建一个参数对象
        PrinterParameter parameter = new PrinterParameter();
        /*
         * 读取保存在XML文件中的对象
		 */
        File file = new File(filePath);// 读取的文件或者文件夹
        // Both log calls are diagnostics only and have no effect on the result.
        LogUtils.log("@", "savePath=" + filePath);
        LogUtils.log("@", "file=" + file);

        // The stream stays open for the rest of the method and is closed only after the whole unit
        // list has been built.
        InputStream inputStream = new FileInputStream(file);
        LogUtils.log("@", "inputStream=" + inputStream);
        // PropertyListParser detects the plist encoding from the stream's contents. The cast fails
        // with a ClassCastException if the root is an array or a scalar rather than a dictionary.
        NSDictionary root = (NSDictionary) PropertyListParser.parse(inputStream);
        // The root keys are only logged, one per line; nothing below depends on their order or
        // their count.
        String[] keys = root.allKeys();
        for (int i = 0; i < keys.length; i++) {
            LogUtils.log("@", keys[i]);
        }

        /**********************************FIXEDCOMMAND********************************************************************/
        List<String> list = new ArrayList<>();
        // FixedCommand is required. Each element's toJavaObject() string becomes one command, in array order.
        NSArray fixedCommand = (NSArray) root.objectForKey("FixedCommand");
        // If the key is absent, fixedCommand is null and the getArray call on the next line
        // throws.
        LogUtils.log("@", "fixedCommand=" + fixedCommand);
        // getArray returns the elements in file order, so the command list ends up in the same
        // order saveTscParameter wrote it.
        NSObject[] plistValues = fixedCommand.getArray();
        for (NSObject value : plistValues) {
            list.add(value.toJavaObject().toString());
        }
        // An empty FixedCommand array produces an empty list here rather than null.
        parameter.setFixedCommand(list);

        /**********************************OPTIONALCOMMAND********************************************************************/
        OptionalCommandEntity entity = new OptionalCommandEntity();
        // OptionalCommand is required in the same way; a file without it fails on the first
        // objectForKey call below.
        NSDictionary optionalCommand = (NSDictionary) root.objectForKey("OptionalCommand");

        // Every option group except Copies is used without a null check, so each of them must be
        // present in the file. Numeric fields are cast to NSNumber and text fields to NSString, matching
        // the Integer and String values that saveTscParameter writes.
        NSDictionary CASHDRAWER = (NSDictionary) optionalCommand.objectForKey("CASHDRAWER");
        // Integer NSNumber values print as plain digits, so a stored 255 becomes "255" and then
        // Integer 255. A missing key leaves the local null, and the toString call below then
        // throws.
        NSNumber CASHDRAWER_m = (NSNumber) CASHDRAWER.objectForKey("m");
        NSString CASHDRAWER_parameter = (NSString) CASHDRAWER.objectForKey("parameter");
        NSNumber CASHDRAWER_t1 = (NSNumber) CASHDRAWER.objectForKey("t1");
        NSNumber CASHDRAWER_t2 = (NSNumber) CASHDRAWER.objectForKey("t2");
        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        // Parameter is kept as text, for example "ON" or "OFF" as createDefaultTscOptional
        // produces them.
        cashdrawer.setParameter(CASHDRAWER_parameter.toString());
        cashdrawer.setM(Integer.valueOf(CASHDRAWER_m.toString()));
        cashdrawer.setT1(Integer.valueOf(CASHDRAWER_t1.toString()));
        cashdrawer.setT2(Integer.valueOf(CASHDRAWER_t2.toString()));
        entity.setCashdrawer(cashdrawer);

        //密度
        NSDictionary optionDensity = (NSDictionary) optionalCommand.objectForKey("DENSITY");
        // Density, Direction, Speed, Gap, Reference and Size values are stored as strings, because
        // saveTscParameter writes the String getters, and they stay strings in the entity; nothing
        // here checks that they hold numbers.
        NSString densityN = (NSString) optionDensity.objectForKey("n");
        OptionalCommandEntity.Density density = new OptionalCommandEntity.Density();
        density.setN(densityN.toString());
        entity.setDensity(density);

        //方向
        NSDictionary optionDirection = (NSDictionary) optionalCommand.objectForKey("DIRECTION");
        // createDefaultTscOptional sets Direction n to an empty string, so an empty NSString here
        // is a normal value and not a missing key.
        NSString directionN = (NSString) optionDirection.objectForKey("n");
        OptionalCommandEntity.Direction direction = new OptionalCommandEntity.Direction();
        direction.setN(directionN.toString());
        entity.setDirection(direction);

        //GAP
        NSDictionary GAP = (NSDictionary) optionalCommand.objectForKey("GAP");
        // Gap m and n come from the "gap" and "gap_offset" settings when the entity was built by
        // createDefaultTscOptional. Both are read back unchanged.
        NSString GAP_m = (NSString) GAP.objectForKey("m");
        NSString GAP_n = (NSString) GAP.objectForKey("n");
        OptionalCommandEntity.Gap gap = new OptionalCommandEntity.Gap();
        gap.setM(GAP_m.toString());
        gap.setN(GAP_n.toString());
        entity.setGap(gap);

        // The reference x read here is whatever was saved. When the saved entity came from
        // createDefaultTscOptional it already includes the +16 added there, and nothing is added
        // or subtracted on load.
        NSDictionary REFERENCE = (NSDictionary) optionalCommand.objectForKey("REFERENCE");
        NSString REFERENCE_x = (NSString) REFERENCE.objectForKey("x");
        NSString REFERENCE_y = (NSString) REFERENCE.objectForKey("y");
        OptionalCommandEntity.Reference reference = new OptionalCommandEntity.Reference();
        reference.setX(REFERENCE_x.toString());
        reference.setY(REFERENCE_y.toString());
        entity.setReference(reference);

        // The three keys for cutter, peel and tear contain a space, for example "SET CUTTER". They
        // must match the keys saveTscParameter puts exactly, including that space.
        NSDictionary SET_CUTTER = (NSDictionary) optionalCommand.objectForKey("SET CUTTER");
        NSString SET_CUTTER_parameter = (NSString) SET_CUTTER.objectForKey("parameter");
        OptionalCommandEntity.Cutter cutter = new OptionalCommandEntity.Cutter();
        cutter.setParameter(SET_CUTTER_parameter.toString());
        entity.setCutter(cutter);

        // Peel and tear are read independently. Their pairing (never both "ON" when built by
        // createDefaultTscOptional) comes from the defaults builder, not from this loader.
        NSDictionary SET_PEEL = (NSDictionary) optionalCommand.objectForKey("SET PEEL");
        NSString SET_PEEL_parameter = (NSString) SET_PEEL.objectForKey("parameter");
        OptionalCommandEntity.Peel peel = new OptionalCommandEntity.Peel();
        peel.setParameter(SET_PEEL_parameter.toString());
        entity.setPeel(peel);


        NSDictionary SET_TEAR = (NSDictionary) optionalCommand.objectForKey("SET TEAR");
        NSString SET_TEAR_parameter = (NSString) SET_TEAR.objectForKey("parameter");
        OptionalCommandEntity.Tear tear = new OptionalCommandEntity.Tear();
        tear.setParameter(SET_TEAR_parameter.toString());
        entity.setTear(tear);

        NSDictionary SOUND = (NSDictionary) optionalCommand.objectForKey("SOUND");
        // Interval and level are cast to NSNumber, matching the Integer values that
        // saveTscParameter writes, and parameter is cast to NSString.
        NSNumber SOUND_interval = (NSNumber) SOUND.objectForKey("interval");
        NSNumber SOUND_level = (NSNumber) SOUND.objectForKey("level");
        NSString SOUND_parameter = (NSString) SOUND.objectForKey("parameter");
        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(SOUND_parameter.toString());
        sound.setInterval(Integer.valueOf(SOUND_interval.toString()));
        sound.setLevel(Integer.valueOf(SOUND_level.toString()));
        entity.setSound(sound);

        // Speed n is kept as a string taken from the "speed" setting; no range check is done here.
        NSDictionary SPEED = (NSDictionary) optionalCommand.objectForKey("SPEED");
        NSString SPEED_n = (NSString) SPEED.objectForKey("n");
        OptionalCommandEntity.Speed speed = new OptionalCommandEntity.Speed();
        speed.setN(SPEED_n.toString());
        entity.setSpeed(speed);

        // The size group uses the mixed-case key "Size", unlike the upper-case keys of the other
        // groups. Width and height are both required strings.
        NSDictionary SIZE = (NSDictionary) optionalCommand.objectForKey("Size");
        NSString SIZE_width = (NSString) SIZE.objectForKey("width");
        NSString SIZE_height = (NSString) SIZE.objectForKey("height");
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        size.setWidth(SIZE_width.toString());
        size.setHeight(SIZE_height.toString());
        entity.setSize(size);

        // Copies is the one optional group. When the group or its "n" is missing, setCopies is not
        // called, and saveTscParameter later fills Copies from the "print" setting when the entity
        // has none.
        NSDictionary COPIES = (NSDictionary) optionalCommand.objectForKey("Copies");
        if (COPIES != null) {
            NSString COPY_n = (NSString) COPIES.objectForKey("n");
            if (COPY_n != null) {
                OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
                copies.setN(COPY_n.toString());
                entity.setCopies(copies);
            }
        }

        // The entity is attached only after every required group has been read, so a failure above
        // leaves no partly filled entity on the parameter.
        parameter.setOptionalCommand(entity);// 设置可选参数对象


        /**********************************TYPE********************************************************************/
        NSString type = (NSString) root.objectForKey("Type");
        // Type is required and must be an NSString; a numeric or missing Type fails here.
        parameter.setType(type.toString());// 设置类型


        /**********************************BACKGROUND********************************************************************/
        NSString background = (NSString) root.objectForKey("background");
        // When "background" is absent the parameter's background is left untouched;
        // saveTscParameter writes this key only for a non-empty value.
        if (background != null)
            parameter.setBackground(background.toString());

        /**********************************PAPERDIRECTION********************************************************************/
        NSString paperDirection = (NSString) root.objectForKey("paperDirection");
        // Two encodings are accepted. Strings of four or more characters are read as booleans, so
        // "true" gives 0 and "false" gives 1 (any other long text, such as "1000", also gives 1).
        // Shorter strings are parsed as integers, so "0" gives 0 and "1" gives 1, which is what
        // saveTscParameter writes. A missing key gives 0.
        if (paperDirection != null) {
            String string = paperDirection.toString();
            if (string.length() >= 4) {
                boolean b = Boolean.parseBoolean(string);
                if (b)
                    parameter.setPaperDirection(0);
                else
                    parameter.setPaperDirection(1);
            } else
                parameter.setPaperDirection(Integer.parseInt(string));
        } else {
            parameter.setPaperDirection(0);
        }

        /**********************************UNIT********************************************************************/
        List<UnitEntity> unitList = new ArrayList<UnitEntity>();
        // Unit is required; each element must be a dictionary. Units enter unitList in file order,
        // except TABLE entries whose data file cannot be found.
        NSArray plistArray = (NSArray) root.objectForKey("Unit");

        for (int i = 0; i < plistArray.count(); i++) {
            // isHaveTable is reset to true for each element, and only the TABLE branch can clear
            // it, so every other recognised unit type is always added.
            boolean isHaveTable = true;
            UnitEntity unit = new UnitEntity();
            NSDictionary dict = (NSDictionary) plistArray.objectAtIndex(i);
            // "name" is required for every element, since toString is called on it directly, while
            // x and y are optional here. Rotation is read once for all types but used only by the
            // TEXT, BARCODE and QRCODE branches.
            NSObject name = dict.get("name");
            NSObject x = dict.get("x");
            NSObject y = dict.get("y");
            NSObject rotation = dict.get("rotation");
            unit.setName(name.toString());
            if (x != null)
                unit.setX(Integer.valueOf(x.toString()));
            if (y != null)
                unit.setY(Integer.valueOf(y.toString()));
            // NSString equality compares the text content, so this matches any dictionary whose
            // name string is exactly "TEXT". Matching is case-sensitive.
            if (name.equals(new NSString("TEXT"))) {
                NSObject content = dict.get("content");
                NSObject font = dict.get("font");
                NSObject fontStyle = dict.get("fontStyle");
                NSObject xMultiplication = dict.get("x-multiplication");
                NSObject yMultiplication = dict.get("y-multiplication");
                NSObject gravity = dict.get("gravity");
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject degree = dict.get("degree");
                NSObject fontSize = dict.get("fontSize");
                NSObject fontType = dict.get("fontType");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject Recursion = dict.get("Recursion");
                NSObject Recursion_num = dict.get("recursion_num");

                NSObject isExcel = dict.get("isExcel");
                NSObject excel_direction = dict.get("excel_direction");
                NSObject excel_sheetName = dict.get("excel_sheetName");
                NSObject excel_path = dict.get("excel_path");
                NSObject excel_sheet = dict.get("excel_sheet");
                NSObject excel_r = dict.get("excel_row");
                NSObject excel_c = dict.get("excel_col");
                NSObject excel_reset_col = dict.get("excel_reset_col");
                NSObject excel_reset_row = dict.get("excel_reset_row");
                NSObject excel_reset_data = dict.get("excel_reset_data");

                // Content, font, both multiplication factors and rotation are required for TEXT;
                // the optional keys further down are applied only when present.
                unit.setContent(content.toString());
                unit.setFont(font.toString());
                unit.setxMultiplication(Integer.valueOf(xMultiplication.toString()));
                unit.setyMultiplication(Integer.valueOf(yMultiplication.toString()));
                // Rotation goes through toJavaObject, so both an integer NSNumber (which
                // saveTscParameter writes) and a numeric NSString are accepted. For example,
                // <integer>90</integer> gives Integer 90, printed as "90", parsed as 90.
                unit.setRotation(Integer.valueOf(rotation.toJavaObject().toString()));

                if (fontStyle != null)
                    unit.setFontStyle(Integer.valueOf(fontStyle.toJavaObject().toString()));
                if (gravity != null)
                    unit.setGravity(Integer.parseInt(gravity.toString()));
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));
                // Degree is a float because saveTscParameter writes Float.valueOf(degree). A
                // stored 45.0 prints as "45.0", which Float.valueOf accepts.
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));
                if (fontSize != null)
                    unit.setFontSize(Integer.valueOf(fontSize.toJavaObject().toString()));
                if (fontStyle != null)
                    unit.setFontStyle(Integer.valueOf(fontStyle.toJavaObject().toString()));
                if (fontType != null)
                    unit.setFontType(String.valueOf(fontType.toJavaObject().toString()));
                // Scale and size keys are written only when nonzero, so a missing key leaves the
                // UnitEntity field at its initial value rather than forcing zero.
                if (scaleX != null)
                    unit.setScaleX(Float.parseFloat(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.parseFloat(scaleY.toJavaObject().toString()));
                // A plist boolean converts to a Java Boolean whose text is "true" or "false".
                // Boolean.parseBoolean is case-insensitive and gives false for any other text, so
                // a malformed value reads as false instead of throwing.
                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.toJavaObject().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.toJavaObject().toString()));

                // saveTscParameter always writes isExcel, but writes the other excel_ keys only
                // when it is true. For a non-Excel unit those keys are therefore absent and their
                // setters are skipped.
                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.toJavaObject().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.toJavaObject().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.toJavaObject().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.toJavaObject().toString()));
                // Sheet, row and column indexes must be integers; a non-numeric value throws
                // NumberFormatException and aborts the whole load.
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.toJavaObject().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.toJavaObject().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.toJavaObject().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.toJavaObject().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.toJavaObject().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.toJavaObject().toString()));


            } else if (name.equals(new NSString("BARCODE"))) {
                // BARCODE requires code, code-type, height, human-readable, narrow, wide and
                // rotation; toptext, bottomtext and the view, scale, degree, recursion and Excel
                // keys are optional.
                NSObject code = dict.get("code");
                NSObject codeType = dict.get("code-type");
                NSObject height = dict.get("height");
                NSObject humanReadable = dict.get("human-readable");
                NSObject narrow = dict.get("narrow");
                NSObject wide = dict.get("wide");
                NSObject topText = dict.get("toptext");
                NSObject bottomText = dict.get("bottomtext");
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject degree = dict.get("degree");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject showContent = dict.get("showContent");
                NSObject Recursion = dict.get("Recursion");
                NSObject Recursion_num = dict.get("recursion_num");

                NSObject isExcel = dict.get("isExcel");
                NSObject excel_direction = dict.get("excel_direction");
                NSObject excel_sheetName = dict.get("excel_sheetName");
                NSObject excel_path = dict.get("excel_path");
                NSObject excel_sheet = dict.get("excel_sheet");
                NSObject excel_r = dict.get("excel_row");
                NSObject excel_c = dict.get("excel_col");
                NSObject excel_reset_col = dict.get("excel_reset_col");
                NSObject excel_reset_row = dict.get("excel_reset_row");
                NSObject excel_reset_data = dict.get("excel_reset_data");

                unit.setCode(code.toString());
                unit.setCodeType(codeType.toString());
                // Height, human-readable, narrow and wide are parsed from toString, which suits
                // the integer NSNumber values that saveTscParameter stores for them.
                unit.setHeight(Integer.valueOf(height.toString()));
                unit.setHumanReadable(Integer.valueOf(humanReadable.toString()));
                unit.setNarrow(Integer.valueOf(narrow.toString()));
                unit.setWide(Integer.valueOf(wide.toString()));

                // Unlike the TEXT branch, rotation here is parsed from toString. An integer
                // NSNumber gives the same text either way, for example 0 gives "0".
                unit.setRotation(Integer.valueOf(rotation.toString()));
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));

                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));

                // showContent is stored by saveTscParameter as a plist boolean, and
                // Boolean.valueOf turns its "true" or "false" text back into the flag.
                if (showContent != null)
                    unit.setShowContent(Boolean.valueOf(showContent.toJavaObject().toString()));

                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.toJavaObject().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.toJavaObject().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.toJavaObject().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.toJavaObject().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.toJavaObject().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.toJavaObject().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.toJavaObject().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.toJavaObject().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.toJavaObject().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.toJavaObject().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.toJavaObject().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.toJavaObject().toString()));

            } else if (name.equals(new NSString("QRCODE"))) {
                // QRCODE requires cellwidth, content, ecclever, mode and rotation. Ecclever and
                // mode are kept as strings, exactly as saveTscParameter writes them.
                NSObject cellwidth = dict.get("cellwidth");
                NSObject content = dict.get("content");
                NSObject ecclever = dict.get("ecclever");
                NSObject mode = dict.get("mode");
                NSObject topText = dict.get("toptext");
                NSObject bottomText = dict.get("bottomtext");
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject degree = dict.get("degree");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");

                NSObject isExcel = dict.get("isExcel");
                NSObject excel_direction = dict.get("excel_direction");
                NSObject excel_sheetName = dict.get("excel_sheetName");
                NSObject excel_path = dict.get("excel_path");
                NSObject excel_sheet = dict.get("excel_sheet");
                NSObject excel_r = dict.get("excel_row");
                NSObject excel_c = dict.get("excel_col");
                NSObject excel_reset_col = dict.get("excel_reset_col");
                NSObject excel_reset_row = dict.get("excel_reset_row");
                NSObject excel_reset_data = dict.get("excel_reset_data");

                unit.setCellWidth(Integer.valueOf(cellwidth.toString()));
                // For TSC files the payload is read from "content". createQrCodeUnit puts the
                // payload into content for non-ESC label types, which is the key saveTscParameter
                // saves.
                unit.setContent(content.toString());
                unit.setEcclever(ecclever.toString());
                unit.setMode(mode.toString());

                unit.setRotation(Integer.valueOf(rotation.toString()));
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));


                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.toJavaObject().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.toJavaObject().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.toJavaObject().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.toJavaObject().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.toJavaObject().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.toJavaObject().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.toJavaObject().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.toJavaObject().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.toJavaObject().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.toJavaObject().toString()));
            } else if (name.equals(new NSString("PICTURE")) || name.equals(new NSString("RESIMAGE"))) {
                // PICTURE and RESIMAGE share this branch and differ only in the stored name. Path
                // is required and copied as text; the loader does not check that the image file
                // exists.
                unit.setPath(dict.get("path").toString());
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject degree = dict.get("degree");
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));
            } else if (name.equals(new NSString("BOX"))) {
                // BOX needs all five keys, and each is parsed as an int from toString. The corner
                // coordinates use the keys xstart, ystart, xend and yend, not x and y.
                NSObject xStart = dict.get("xstart");
                NSObject yStart = dict.get("ystart");
                NSObject xEnd = dict.get("xend");
                NSObject yEnd = dict.get("yend");
                NSObject lineThickness = dict.get("linethickness");
                unit.setxStart(Integer.parseInt(xStart.toString()));
                unit.setyStart(Integer.parseInt(yStart.toString()));
                unit.setxEnd(Integer.parseInt(xEnd.toString()));
                unit.setyEnd(Integer.parseInt(yEnd.toString()));
                unit.setThickness(Integer.parseInt(lineThickness.toString()));
            } else if (name.equals(new NSString("BAR"))) {
                // BAR re-reads x and y, which are optional above but required here: a missing one
                // throws when toString is called. Width and height go into the bar-specific
                // fields, not the view size.
                NSObject xStart = dict.get("x");
                NSObject yStart = dict.get("y");
                NSObject xWidth = dict.get("width");
                NSObject yHeight = dict.get("height");
                unit.setX(Integer.valueOf(xStart.toString()));
                unit.setY(Integer.valueOf(yStart.toString()));
                unit.setBarWidth(Integer.valueOf(xWidth.toString()));
                unit.setBarHeight(Integer.valueOf(yHeight.toString()));
            } else if (name.equals(new NSString("REVERSE"))) {
                // REVERSE stores a start corner plus a width and height (xwidth, yheight), unlike
                // BOX, which stores two corners.
                NSObject xStart = dict.get("xstart");
                NSObject yStart = dict.get("ystart");
                NSObject xWidth = dict.get("xwidth");
                NSObject yHeight = dict.get("yheight");
                unit.setxStart(Integer.valueOf(xStart.toString()));
                unit.setyStart(Integer.valueOf(yStart.toString()));
                unit.setxWidth(Integer.valueOf(xWidth.toString()));
                unit.setyHeight(Integer.valueOf(yHeight.toString()));
            } else if (name.equals(new NSString("GRAPH"))) {
                // Every GRAPH key is optional, which matches saveTscParameter writing each of them
                // only when it is nonzero or non-null.
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject degree = dict.get("degree");

                NSObject graph_width = dict.get("width");
                NSObject graph_lineWidth = dict.get("lineWidth");
                NSObject graph_height = dict.get("height");
                NSObject graph_code = dict.get("code");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));

                if (graph_lineWidth != null)
                    unit.setLineWidth(Integer.valueOf(graph_lineWidth.toJavaObject().toString()));
                if (graph_height != null)
                    unit.setHeight(Integer.valueOf(graph_height.toJavaObject().toString()));
                // The saved "width" key lands in the wide field, and "code" stays text.
                // createGraphUnit stores the graph type there as a decimal string, for example 2
                // as "2".
                if (graph_width != null)
                    unit.setWide(Integer.valueOf(graph_width.toJavaObject().toString()));
                if (graph_code != null)
                    unit.setCode(graph_code.toJavaObject().toString());
            } else if (name.equals(new NSString("TABLE"))) {
                //读取保存的表格文件名
                NSObject tableFilePath = dict.get("filePath");
                // filePath holds a bare file name, resolved against FilePaths.tableDir; it is the
                // same name that saveTscParameter used for the cell-data file.
                if (tableFilePath != null) {
                    String tableFileName = tableFilePath.toJavaObject().toString();
                    Log.d("PlistUtil", "parseFromTscPath: 表格路径：" + tableFileName);
                    unit.setTableFileName(tableFileName);
                    Log.d("PlistUtil", "parseFromTscPath: 设置表名");
                    // The existence check decides whether the unit is kept. A stale name whose
                    // file has been deleted drops only this TABLE unit, not the whole layout.
                    File tableFile = new File(FilePaths.tableDir + File.separator + tableFileName);
                    if (tableFile.exists()) {
                        Log.d("PlistUtil", "parseFromTscPath: 表格文件存在");
                        //设置表格的数据
                        String s = TextFileReader.read(FilePaths.tableDir + File.separator + tableFileName);
                        // The file holds Base64 text of a JSON list of ScaleViewBean. It is
                        // decoded with the same DEFAULT flag that saveTscParameter encodes with,
                        // and turned back into a String with the platform default charset, as the
                        // saver's getBytes uses.
                        byte[] decode = Base64.decode(s, Base64.DEFAULT);
                        String json = new String(decode);
                        Log.d("PlistUtil", "parseFromTscPath: 读取到表格数据转为字符串" + json);
                        Gson gson = GsonHolder.getGson();
                        // The anonymous TypeToken subclass carries the generic List<ScaleViewBean>
                        // type, so Gson builds ScaleViewBean elements rather than untyped maps.
                        Type listType = new TypeToken<List<ScaleViewBean>>() {
                        }.getType();
                        Log.d("PlistUtil", "parseFromTscPath: 使用Gson解析表格数据");
                        // Gson returns null for an empty JSON input, so an empty data file gives a
                        // TABLE unit with a null table list.
                        List<ScaleViewBean> tableList = gson.fromJson(json, listType);
                        unit.setTableList(tableList);
                        Log.d("PlistUtil", "parseFromTscPath: 将表格数据存入bean");
                        NSObject selectMode = dict.get("selectMode");
                        Log.d("PlistUtil", "parseFromTscPath: 读取选择模式");
                        if (selectMode != null) {
                            // selectMode and lineWidth are written as integers by
                            // saveTscParameter; when absent the unit keeps its initial values.
                            int mode = Integer.parseInt(selectMode.toJavaObject().toString());
                            unit.setSelectMode(mode);
                            Log.d("PlistUtil", "parseFromTscPath: 将选择模式存入bean");
                        }
                        NSObject lineWidth = dict.get("lineWidth");
                        Log.d("PlistUtil", "parseFromTscPath: 读取线宽");
                        if (lineWidth != null) {
                            int width = Integer.parseInt(lineWidth.toJavaObject().toString());
                            unit.setTableLine(width);
                            Log.d("PlistUtil", "parseFromTscPath: 将线宽存入bean");
                        }
                        // colList and rowList arrays were saved from Java integer lists. Each
                        // element is read back through toJavaObject and then parsed, so widths
                        // stay in column order, for example [40, 60] gives 40 then 60.
                        NSArray colList = (NSArray) dict.objectForKey("colList");
                        Log.d("PlistUtil", "parseFromTscPath: 读取列宽集合");
                        if (colList != null) {
                            List<Integer> widths = new ArrayList<>();
                            NSObject[] values = colList.getArray();
                            for (int j = 0; j < values.length; j++) {
                                widths.add(Integer.valueOf(values[j].toJavaObject().toString()));
                            }
                            unit.setColWidthList(widths);
                            Log.d("PlistUtil", "parseFromTscPath: 将列宽集合存入bean");
                        }
                        NSArray rowList = (NSArray) dict.objectForKey("rowList");
                        Log.d("PlistUtil", "parseFromTscPath: 读取行高集合");
                        // Row heights follow the same path as column widths, one entry per row, in
                        // file order.
                        if (rowList != null) {
                            List<Integer> heights = new ArrayList<>();
                            NSObject[] values = rowList.getArray();
                            for (int j = 0; j < values.length; j++) {
                                heights.add(Integer.valueOf(values[j].toJavaObject().toString()));
                            }
                            unit.setRowHeightList(heights);
                            Log.d("PlistUtil", "parseFromTscPath: 将行高集合存入bean");
                        }
                        Log.d("PlistUtil", "parseFromTscPath: 表格数据读取完全");
                    } else {
                        // A missing data file shows a short toast through context and drops the
                        // unit. Toast.makeText needs a thread with a Looper, so this path expects
                        // to run on such a thread.
                        isHaveTable = false;
                        Toast.makeText(context, context.getString(R.string.str_table_data_lose), Toast.LENGTH_SHORT).show();
                        Log.d("PlistUtil", "parseFromTscPath: 丢失表格数据上");
                    }
                } else {
                    // A TABLE with no filePath key is handled like a missing file: toast, then the
                    // unit is dropped.
                    isHaveTable = false;
                    Toast.makeText(context, context.getString(R.string.str_table_data_lose), Toast.LENGTH_SHORT).show();
                    Log.d("PlistUtil", "parseFromTscPath: 丢失表格数据下");
                }


            } else {
                // 不支持的布局类型
                return null;
            }
            // isHaveTable is cleared only on the two failure paths of a TABLE unit; every other
            // unit reaches this point with the flag still true.
            if (isHaveTable)
                unitList.add(unit);
        }
        // The list is attached only after every element has been read. An unknown unit name
        // returns null earlier, so the caller never gets a partial layout.
        parameter.setUnit(unitList);
        inputStream.close();
        return parameter;
    }


    /*
     * 创建一个图形对象
     */
    public static UnitEntity createGraphUnit(int type, int wide, int height, int lineWidth, int x, int y) {
        // Builds a GRAPH unit in memory. The int type is stored as text in code, for example type
        // 3 becomes "3", and saveTscParameter writes that string under "code".
        UnitEntity unit = new UnitEntity();
        unit.setName("GRAPH");
        unit.setWide(wide);
        unit.setHeight(height);
        unit.setLineWidth(lineWidth);
        // Concatenating with an empty string yields the decimal form of type, which the GRAPH
        // branches of both loaders read back as a plain string.
        unit.setCode(type + "");
        unit.setX(x);
        unit.setY(y);
        return unit;
    }

    /*
     * 创建一个图片布局对象
     */
    public static UnitEntity createPictureUnit(String path, int x, int y) {
        // Builds a PICTURE unit with only a path and a position. View size, scale and degree keep
        // their initial values, and the save methods skip them while they are zero.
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
        // Builds a TEXT unit from the given values; fontStyle, fontType, view size, scale, degree
        // and the Excel fields are left at their initial values.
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
        // Gravity is saved by saveTscParameter as an integer and parsed back by loadTscParameter,
        // so any int value round-trips.
        unit.setGravity(gravity);

        unit.setRecursion(recursion);
        unit.setRecursion_num(recursion_num);
        return unit;
    }

    /*
     * 创建一个二维码对象
     */
    public static UnitEntity createQrCodeUnit(String content, int cellWidth, String ecclever, String mode, int rotation, int x, int y, String toptext, String bottomtext, ToastUtils.LabelType labelType) {
        // Builds a QRCODE unit. Where the payload goes depends on the label type: the ESC path
        // uses code, and every other type uses content.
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
        // equals on the enum constant throws NullPointerException when labelType is null, so a
        // label type must always be passed.
        if (labelType.equals(ToastUtils.LabelType.ESC))
            unit.setCode(content);
        else
            unit.setContent(content);
        return unit;
    }

    /*
     * 创建一个条形码布局
     */
    public static UnitEntity createBarCodeUnit(String code, String codeType, int height, int humanReadable, int narrow, int rotation, int wide, int x, int y, String toptext, String bottomtext, boolean recursion, int recursion_num) {
        // Builds a BARCODE unit; narrow and wide are stored as given and written as integers by
        // saveTscParameter.
        UnitEntity unit = new UnitEntity();
        unit.setName("BARCODE");
        unit.setCode(code);
        unit.setCodeType(codeType);
        unit.setHeight(height);
        unit.setHumanReadable(humanReadable);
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
     * Copies the file at savePath to savePrinterPath, or copies a raw resource bundled with the
     * app when savePath does not exist. The destination is created or overwritten. Any I/O error
     * propagates as IOException; otherwise the method returns true.
     */
    public static boolean copyRawFile(Context context, String savePath, String savePrinterPath) throws IOException {
        InputStream inputStream;
        File file = new File(savePath);
        if (file.exists())
            inputStream = new FileInputStream(file);
        else
            inputStream = context.getResources().openRawResource(R.raw.gprinter);
        // A 1 KB buffer is reused for each read; its size affects only how many loop passes are
        // needed.
        byte[] bytes = new byte[1024];
        OutputStream outputStream = new FileOutputStream(savePrinterPath);
        int tmp;
        // read returns the count of bytes filled or -1 at end of input. Writing only tmp bytes
        // keeps a short final read, such as 300 bytes, from adding stale buffer contents to the
        // copy.
        while ((tmp = inputStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, tmp);
        }
        // The output is closed before the input; both closes are skipped if a read or write
        // throws.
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
        NSDictionary root = new NSDictionary();


        /*********************************打印机的型号****************************************************************/
        String type = bean.getType();
        //打印机的型号在更目录下

        /*********************************设置固定命令****************************************************************/
        int count = bean.getFixedCommand().size();
        // The fixed command count is only logged; the array built below uses the same count.
        LogUtils.log("@", "fixedCommandSize=" + count);
        // getFixedCommand must not be null. Each element is written as an NSString, and the array is sized
        // to the list, so an empty list writes an empty FixedCommand.
        NSArray fixedArray = new NSArray(count);
        for (int i = 0; i < count; i++) {
            fixedArray.setValue(i, new NSString(bean.getFixedCommand().get(i)));
        }
        //将固定指令更目录下
        root.put("FixedCommand", fixedArray);


        /*********************************设置可选命令****************************************************************/
        NSDictionary optionalCommand = new NSDictionary();

        NSDictionary cashdrawer = new NSDictionary();
        // getOptionalCommand and each of its groups except Copies must be non-null, since their
        // getters are called without checks.
        OptionalCommandEntity.Cashdrawer cash = bean.getOptionalCommand().getCashdrawer();
        // m, t1 and t2 are written as Integer values and parameter as a string. Both loaders cast
        // m, t1 and t2 to NSNumber and parameter to NSString, so changing the Java type written here
        // breaks those casts on load. The same pairing holds for interval and level in SOUND.
        cashdrawer.put("m", Integer.valueOf(cash.getM()));
        cashdrawer.put("parameter", cash.getParameter());
        cashdrawer.put("t1", Integer.valueOf(cash.getT1()));
        cashdrawer.put("t2", Integer.valueOf(cash.getT2()));

        //将key-value存入字典中
        NSDictionary density = new NSDictionary();
        // String getters are passed straight to put, so dd-plist stores them as NSString. That
        // matches the NSString casts in loadTscParameter for density, direction, gap, reference,
        // cutter, peel, tear, speed and size.
        density.put("n", bean.getOptionalCommand().getDensity().getN());


        NSDictionary direction = new NSDictionary();
        direction.put("n", bean.getOptionalCommand().getDirection().getN());

        NSDictionary GAP = new NSDictionary();
        OptionalCommandEntity.Gap gap = bean.getOptionalCommand().getGap();
        GAP.put("m", gap.getM());
        GAP.put("n", gap.getN());

        NSDictionary REFERENCE = new NSDictionary();
        OptionalCommandEntity.Reference reference = bean.getOptionalCommand().getReference();
        REFERENCE.put("x", reference.getX());
        REFERENCE.put("y", reference.getY());


        NSDictionary SET_CUTTER = new NSDictionary();
        // The key text "SET CUTTER" is shared with loadTscParameter; renaming it on one side only
        // makes the other side throw when it reads the group.
        SET_CUTTER.put("parameter", bean.getOptionalCommand().getCutter().getParameter());

        NSDictionary SET_PEEL = new NSDictionary();
        SET_PEEL.put("parameter", bean.getOptionalCommand().getPeel().getParameter());

        NSDictionary SET_TEAR = new NSDictionary();
        SET_TEAR.put("parameter", bean.getOptionalCommand().getTear().getParameter());

        NSDictionary SOUND = new NSDictionary();
        OptionalCommandEntity.Sound sound = bean.getOptionalCommand().getSound();
        // Boxing with Integer.valueOf makes dd-plist store an integer NSNumber, which
        // loadTscParameter casts to NSNumber for interval and level.
        SOUND.put("interval", Integer.valueOf(sound.getInterval()));
        SOUND.put("level", Integer.valueOf(sound.getLevel()));
        SOUND.put("parameter", sound.getParameter());

        NSDictionary SPEED = new NSDictionary();
        SPEED.put("n", bean.getOptionalCommand().getSpeed().getN());

        NSDictionary SIZE = new NSDictionary();
        OptionalCommandEntity.Size size = bean.getOptionalCommand().getSize();
        SIZE.put("width", size.getWidth());
        SIZE.put("height", size.getHeight());

        NSDictionary copies = new NSDictionary();
        // Copies is the only group with a fallback. When the entity has none, the "print" value
        // from PrinterSettings is used, so every file this method writes contains a Copies group.
        OptionalCommandEntity.Copies copiesOption = bean.getOptionalCommand().getCopies();
        if (copiesOption != null)
            copies.put("n", copiesOption.getN());
        else {
            // The settings map is read only on this fallback path; defaultCopies exists just to
            // carry the value into the dictionary.
            Map<String, String> stringMap = PrinterSettings.loadTscSettings(context);
            OptionalCommandEntity.Copies defaultCopies = new OptionalCommandEntity.Copies();
            defaultCopies.setN(stringMap.get("print"));
            copies.put("n", defaultCopies.getN());
        }

        //将可选指令存到指定的节点中
        optionalCommand.put("CASHDRAWER", cashdrawer);
        // The group keys put here must match the keys loadTscParameter reads, including the
        // mixed-case "Size" and "Copies".
        optionalCommand.put("DENSITY", density);
        optionalCommand.put("DIRECTION", direction);
        optionalCommand.put("GAP", GAP);
        optionalCommand.put("REFERENCE", REFERENCE);

        optionalCommand.put("SET CUTTER", SET_CUTTER);
        optionalCommand.put("SET PEEL", SET_PEEL);
        optionalCommand.put("SET TEAR", SET_TEAR);
        optionalCommand.put("SOUND", SOUND);

        optionalCommand.put("SPEED", SPEED);
        optionalCommand.put("Size", SIZE);
        optionalCommand.put("Copies", copies);

        //设置给对应的字典中
        root.put("OptionalCommand", optionalCommand);

        // Type is written as given; the loaders and readPrinterType read this same key from the
        // root.
        root.put("Type", type);
        // Background is written only when it is non-empty, so an empty or null background leaves
        // the key out, and readBackground then returns "".
        if (!TextUtils.isEmpty(bean.getBackground()))
            root.put("background", bean.getBackground());
        // An int concatenated with an empty string always yields at least one digit, so
        // paperDirection is written for every save, for example 1 as "1". The loader's
        // short-string branch parses that back to 1.
        String paperDirection = bean.getPaperDirection() + "";
        if (!TextUtils.isEmpty(String.valueOf(paperDirection))) {
            root.put("paperDirection", paperDirection + "");
        }


        // 设置布局，一个布局对应一个dict

        List<UnitEntity> lists = bean.getUnit();
        // The array has one slot per unit, and i advances once per loop pass at the bottom, so
        // each unit's dictionary lands at the same index it had in the list.
        NSArray listPlistArray = new NSArray(lists.size());
        int i = 0;
        for (UnitEntity unit : lists) {

            NSDictionary sonDict = new NSDictionary();
            String key = unit.getName();
            // Each recognised name has its own key set below; these keys must stay in step with
            // the matching branch of loadTscParameter.
            if ("TEXT".equals(key)) {
                // Content is turned into bytes with the platform default charset, and those bytes
                // are read back as UTF-8 to build the NSString.
                sonDict.put("content", new NSString(unit.getContent().getBytes(), "utf-8"));
                sonDict.put("font", unit.getFont());
                sonDict.put("name", unit.getName());
                sonDict.put("rotation", Integer.valueOf(unit.getRotation()));
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("x-multiplication", Integer.valueOf(unit.getxMultiplication()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                sonDict.put("y-multiplication", Integer.valueOf(unit.getyMultiplication()));
                sonDict.put("gravity", Integer.valueOf(unit.getGravity()));
                // fontStyle, Recursion and recursion_num are written on every save, while
                // loadTscParameter accepts them as optional.
                sonDict.put("fontStyle", Integer.valueOf(unit.getFontStyle()));
                sonDict.put("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.put("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                // When isExcel is false, only the flag is written, which keeps the stale Excel
                // fields of a non-Excel unit out of the file.
                if (unit.isExcel()) {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.put("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.put("excel_sheetName", unit.getExcelSheetName());
                    sonDict.put("excel_path", unit.getExcelPath());
                    sonDict.put("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.put("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.put("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.put("excel_reset_data", unit.getExcelResetData());
                    sonDict.put("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.put("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                // fontType is skipped when null, and the loader then leaves it unset, so null
                // round-trips as an absent key.
                if (unit.getFontType() != null)
                    sonDict.put("fontType", unit.getFontType());

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                // Zero means "not set" for view size, font size, degree and scale. A zero value is
                // not written, so loading leaves that field at the value UnitEntity starts with.
                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));
                int fontSize = unit.getFontSize();
                if (fontSize != 0)
                    sonDict.put("fontSize", Integer.valueOf(fontSize));
                float degree = unit.getDegree();
                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                float scaleX = unit.getScaleX();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(scaleX));
                float scaleY = unit.getScaleY();
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(scaleY));
                // The dictionary is stored only after all its keys are in place; setValue
                // overwrites the slot sized in advance for this list index.
                listPlistArray.setValue(i, sonDict);

            } else if ("BARCODE".equals(key)) {
                sonDict.put("code", unit.getCode());
                sonDict.put("code-type", unit.getCodeType());
                sonDict.put("height", Integer.valueOf(unit.getHeight()));
                sonDict.put("human-readable", Integer.valueOf(unit.getHumanReadable()));
                sonDict.put("name", unit.getName());
                sonDict.put("narrow", Integer.valueOf(unit.getNarrow()));
                sonDict.put("rotation", Integer.valueOf(unit.getRotation()));
                sonDict.put("wide", Integer.valueOf(unit.getWide()));
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                sonDict.put("toptext", unit.getTopText());
                sonDict.put("bottomtext", unit.getBottomText());

                // showContent is boxed automatically to a Boolean, which dd-plist stores as a
                // plist boolean for the loader's Boolean.valueOf.
                sonDict.put("showContent", unit.isShowContent());
                sonDict.put("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.put("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                if (unit.isExcel()) {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.put("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.put("excel_sheetName", unit.getExcelSheetName());
                    sonDict.put("excel_path", unit.getExcelPath());
                    sonDict.put("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.put("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.put("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.put("excel_reset_data", unit.getExcelResetData());
                    sonDict.put("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.put("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));

                listPlistArray.setValue(i, sonDict);

            } else if ("QRCODE".equals(key)) {
                // cellwidth and rotation are written as integers and the QR payload as "content";
                // loadTscParameter requires all of them.
                sonDict.put("cellwidth", Integer.valueOf(unit.getCellWidth()));
                sonDict.put("content", unit.getContent());
                sonDict.put("ecclever", unit.getEcclever());
                sonDict.put("mode", unit.getMode());
                sonDict.put("name", unit.getName());
                sonDict.put("rotation", Integer.valueOf(unit.getRotation()));
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                sonDict.put("toptext", unit.getTopText());
                sonDict.put("bottomtext", unit.getBottomText());

                if (unit.isExcel()) {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.put("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.put("excel_sheetName", unit.getExcelSheetName());
                    sonDict.put("excel_path", unit.getExcelPath());
                    sonDict.put("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.put("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.put("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.put("excel_reset_data", unit.getExcelResetData());
                    sonDict.put("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.put("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();
                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));


                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                listPlistArray.setValue(i, sonDict);

            } else if ("PICTURE".equals(key)) {
                // The image path is checked only so that a missing file can be logged; the unit is
                // saved with its path either way.
                String s = unit.getPath();

                File file1 = new File(s);
                if (!file1.exists()) {
                    Log.e("PlistUtil", "图片路径不存在");
                }

                sonDict.put("name", unit.getName());
                sonDict.put("path", unit.getPath());
                int x = unit.getX();
                int y = unit.getY();

                sonDict.put("x", Integer.valueOf(x));
                sonDict.put("y", Integer.valueOf(y));
                // Console output only; it has no effect on the saved file.
                System.out.println("  -----?????  x = " + x + "\ty = " + y);

                int width = unit.getViewWidth();
                int height = unit.getViewHeight();

                if (width != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (height != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));

                System.out.println("---------------------------------------");

                listPlistArray.setValue(i, sonDict);

            } else if ("BOX".equals(key)) {
                // Shape units use the loop key as their name, which equals unit.getName() because
                // the branch is chosen by that value.
                sonDict.put("name", key);
                sonDict.put("xstart", Integer.valueOf(unit.getxStart()));
                sonDict.put("xend", Integer.valueOf(unit.getxEnd()));
                sonDict.put("ystart", Integer.valueOf(unit.getyStart()));
                sonDict.put("yend", Integer.valueOf(unit.getyEnd()));
                // All five BOX values are required by loadTscParameter, so they are written
                // unconditionally, including zeros.
                sonDict.put("linethickness", Integer.valueOf(unit.getThickness()));

                listPlistArray.setValue(i, sonDict);

            } else if ("BAR".equals(key)) {
                sonDict.put("name", key);
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                // The bar's size is written under "width" and "height", which the BAR branch of
                // the loader reads back into the bar-specific fields.
                sonDict.put("width", Integer.valueOf(unit.getBarWidth()));
                sonDict.put("height", Integer.valueOf(unit.getBarHeight()));

                listPlistArray.setValue(i, sonDict);

            } else if ("REVERSE".equals(key)) {
                sonDict.put("name", key);
                sonDict.put("xstart", Integer.valueOf(unit.getxStart()));
                sonDict.put("ystart", Integer.valueOf(unit.getyStart()));
                // REVERSE keeps start, width and height; the key names xwidth and yheight differ
                // from BOX's xend and yend.
                sonDict.put("xwidth", Integer.valueOf(unit.getxWidth()));
                sonDict.put("yheight", Integer.valueOf(unit.getyHeight()));

                listPlistArray.setValue(i, sonDict);

            } else if ("RESIMAGE".equals(key)) {
                // RESIMAGE uses the same key set as PICTURE but skips the file-existence check.
                sonDict.put("name", unit.getName());
                sonDict.put("path", unit.getPath());
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));

                int width = unit.getViewWidth();
                int height = unit.getViewHeight();

                if (width != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (height != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                listPlistArray.setValue(i, sonDict);

            } else if ("GRAPH".equals(key)) {

                sonDict.put("name", unit.getName());
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                // For GRAPH, wide is saved under "width", and each value is written only when
                // nonzero or non-null, matching the all-optional GRAPH branch of the loader.
                int wide = unit.getWide();
                int height = unit.getHeight();
                int lineWidth = unit.getLineWidth();
                String code = unit.getCode();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                if (wide != 0)
                    sonDict.put("width", Integer.valueOf(unit.getWide()));
                if (height != 0)
                    sonDict.put("height", Integer.valueOf(unit.getHeight()));
                if (code != null)
                    sonDict.put("code", unit.getCode());
                if (lineWidth != 0)
                    sonDict.put("lineWidth", Integer.valueOf(unit.getLineWidth()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));

                listPlistArray.setValue(i, sonDict);

            } else if (key.equals("TABLE")) {

                //保存表格的绘制
                // 首先保存表格布局
                sonDict.put("name", unit.getName());
                // The plist holds only the table's position, selection mode, line width, data-file
                // name and column and row sizes; the cell data goes to a separate file below.
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                sonDict.put("selectMode", Integer.valueOf(unit.getSelectMode()));
                sonDict.put("lineWidth", Integer.valueOf(unit.getTableLine()));
                sonDict.put("filePath", unit.getTableFileName());


                // dd-plist converts these Java lists into arrays, which loadTscParameter reads
                // back element by element as integers.
                sonDict.put("colList", unit.getColWidthList());
                sonDict.put("rowList", unit.getRowHeightList());

                listPlistArray.setValue(i, sonDict);

                // The cell list is serialised to JSON, Base64-encoded with the DEFAULT flag and
                // written to tableDir under the unit's table file name, replacing any earlier
                // contents.
                List<ScaleViewBean> tableList = unit.getTableList();
                Gson gson = GsonHolder.getGson();
                //将表格数据转为Json
                String s = gson.toJson(tableList);
                byte[] encode = Base64.encode(s.getBytes(), Base64.DEFAULT);
                // The directory and file are created before the stream is opened on the same path
                // built from tableDir and the file name.
                FileUtils.createDirectory(FilePaths.tableDir);
                FileUtils.createFile(FilePaths.tableDir, unit.getTableFileName());
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(FilePaths.tableDir + File.separator + unit.getTableFileName()));


                // flush is followed by close, so the encoded bytes reach the file before the plist
                // itself is written.
                bufferedOutputStream.write(encode);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();

            }
            // The counter advances for every unit, whatever its name, so list position and array
            // slot stay aligned.
            i++;
        }
        root.put("Unit", listPlistArray);
        // Both save methods build the destination the same way. With useExclusive true and path
        // "a.plist", the file is FilePaths.dedicatedDir + "/a.plist"; with false, it is the app's
        // files directory + "/a.plist". The loaders take the full path, so callers must rebuild it
        // the same way.
        String savePath;
        if (useExclusive)
            savePath = FilePaths.dedicatedDir + File.separator + path;
        else
            savePath = context.getFilesDir().getPath() + File.separator + path;
        // saveAsXML writes the whole tree as an XML plist, replacing any existing file; a write
        // failure surfaces as IOException, and true is returned otherwise.
        PropertyListParser.saveAsXML(root, new File(savePath));
        return true;
    }

    /**
     * Returns the filePath value of each TABLE unit in file order, letting a caller locate the
     * separate cell-data files that saveTscParameter writes. TABLE units without filePath are
     * skipped, and duplicate names are kept.
     */
    public static List<String> readTableFileNames(Context context, String path) throws PropertyListFormatException, IOException, ParseException, ParserConfigurationException, SAXException {
        File file = new File(path);
        InputStream inputStream = new FileInputStream(file);
        // The root must be a dictionary with a Unit array; a missing Unit key throws on the count
        // call below.
        NSArray unit = (NSArray) ((NSDictionary) PropertyListParser.parse(inputStream)).objectForKey("Unit");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < unit.count(); i++) {
            NSDictionary dict = (NSDictionary) unit.objectAtIndex(i);
            // Every unit dictionary must have a name key, since equals is called on what get
            // returns.
            if (dict.get("name").equals(new NSString("TABLE"))) {
                NSObject filePath = dict.get("filePath");
                if (filePath != null) {
                    names.add(filePath.toJavaObject().toString());
                    Log.d("PlistUtil", "checkIsHaveTable: " + filePath.toJavaObject().toString());
                }
            }
        }
        // The stream is closed only when the loop finishes without an exception.
        inputStream.close();
        return names;
    }

    /**
     * 根据文档中的参数创建一个默认的可选指令对象
     */
    public static OptionalCommandEntity createDefaultTscOptional(Context context) {
        // Every settings value used below is looked up by string key. Integer.valueOf on a missing
        // or non-numeric value throws NumberFormatException, so "cash", "reference_x", "cutter",
        // "tear" and "beep" must hold integers.
        Map<String, String> printerSettings = PrinterSettings.loadTscSettings(context);
        OptionalCommandEntity optional = new OptionalCommandEntity();

        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        // Switch-style settings map 0 to "OFF" and any other integer to "ON", for example 2 gives
        // "ON".
        String cashdrawerOpen = Integer.valueOf(printerSettings.get("cash")) == 0 ? "OFF" : "ON";
        cashdrawer.setParameter(cashdrawerOpen);
        // T1, T2 and M are fixed values here; only the open parameter comes from settings.
        cashdrawer.setT1(255);
        cashdrawer.setT2(255);
        cashdrawer.setM(0);

        String density = printerSettings.get("density");
        OptionalCommandEntity.Density densityOption = new OptionalCommandEntity.Density();
        densityOption.setN(density);

        OptionalCommandEntity.Direction direction = new OptionalCommandEntity.Direction();
        // Direction always starts as an empty string; it is not taken from settings.
        direction.setN("");

        String gap_m = printerSettings.get("gap");
        String gap_n = printerSettings.get("gap_offset");
        OptionalCommandEntity.Gap gap = new OptionalCommandEntity.Gap();
        gap.setM(gap_m);
        gap.setN(gap_n);

        String reference_x = printerSettings.get("reference_x");
        String reference_y = printerSettings.get("reference_y");
        OptionalCommandEntity.Reference reference = new OptionalCommandEntity.Reference();
        // 16 is added to the number, as the print does: reference_x 0 gives "16".
        reference.setX(String.valueOf(Integer.valueOf(reference_x) + 16));
        reference.setY(reference_y);

        String cutter = Integer.valueOf(printerSettings.get("cutter")) == 0 ? "OFF" : "ON";
        OptionalCommandEntity.Cutter cutterOption = new OptionalCommandEntity.Cutter();
        cutterOption.setParameter(cutter);

        // The tear setting drives both tear and peel. 0 gives tear OFF and peel OFF, 1 gives tear
        // OFF and peel ON, and 2 gives tear ON and peel OFF. Any other value, such as 3, reaches
        // none of these branches and leaves both parameters unset.
        int tear = Integer.valueOf(printerSettings.get("tear"));
        String tear_parameter = tear == 0 ? "OFF" : "ON";
        OptionalCommandEntity.Tear tearOption = new OptionalCommandEntity.Tear();
        OptionalCommandEntity.Peel peel = new OptionalCommandEntity.Peel();
        if (tear_parameter.equals("OFF")) {
            tearOption.setParameter("OFF");
            peel.setParameter("OFF");
        } else if (tear == 1) {
            tearOption.setParameter("OFF");
            peel.setParameter("ON");
        } else if (tear == 2) {
            tearOption.setParameter("ON");
            peel.setParameter("OFF");
        }


        // Beep maps 0 to "OFF" and anything else to "ON"; interval 1000 and level 1 are fixed.
        String beep = Integer.valueOf(printerSettings.get("beep")) == 0 ? "OFF" : "ON";
        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(beep);
        sound.setInterval(1000);
        sound.setLevel(1);

        // Speed and density are passed through as the setting strings, without parsing.
        String speed = printerSettings.get("speed");
        OptionalCommandEntity.Speed speedOption = new OptionalCommandEntity.Speed();
        speedOption.setN(speed);

        // loadTscSize's result is read with the width at index 0 and the height at index 1. Both are
        // stored as decimal strings.
        int[] paperSize = PrinterSettings.loadTscSize(context);
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        size.setWidth(String.valueOf(paperSize[0]));
        size.setHeight(String.valueOf(paperSize[1]));

        // The "print" setting becomes the copies count as text; saveTscParameter's Copies fallback
        // reads the same key.
        String print = printerSettings.get("print");
        OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
        copies.setN(print);

        // All twelve groups are set, so an entity from this method passes the unchecked getters in
        // saveTscParameter.
        optional.setCashdrawer(cashdrawer);
        optional.setDensity(densityOption);
        optional.setDirection(direction);
        optional.setGap(gap);
        optional.setReference(reference);
        optional.setCutter(cutterOption);
        optional.setPeel(peel);
        optional.setTear(tearOption);
        optional.setSound(sound);
        optional.setSpeed(speedOption);
        optional.setSize(size);
        optional.setCopies(copies);
        return optional;
    }

    public static UnitEntity createResImageUnit(String path, int x, int y) {
        // Builds a RESIMAGE unit; the loaders handle it like PICTURE, but it is saved under its
        // own name.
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
        NSDictionary root = new NSDictionary();

        /*********************************打印机的型号********************************/
        String type = bean.getType();
        //打印机的型号在更目录下

        /*********************************设置可选命令********************************/
        NSDictionary optionalCommand = new NSDictionary();

        // ESC files carry a smaller option set than TSC files: cash drawer, cutter, sound, size
        // and copies. The cutter key is "CUTTER" without the "SET " prefix. No fixed commands,
        // background or paper direction are written.
        NSDictionary cashdrawer = new NSDictionary();
        OptionalCommandEntity.Cashdrawer cash = bean.getOptionalCommand().getCashdrawer();
        cashdrawer.put("m", Integer.valueOf(cash.getM()));
        cashdrawer.put("parameter", cash.getParameter());
        cashdrawer.put("t1", Integer.valueOf(cash.getT1()));
        cashdrawer.put("t2", Integer.valueOf(cash.getT2()));

        NSDictionary CUTTER = new NSDictionary();
        OptionalCommandEntity.Cutter cutter = bean.getOptionalCommand().getCutter();
        CUTTER.put("parameter", cutter.getParameter());
        // Cutter m and the sound m, n and t values are boxed to Integer, because loadEscParameter
        // casts each of them to NSNumber.
        CUTTER.put("m", Integer.valueOf(cutter.getM()));

        NSDictionary SOUND = new NSDictionary();
        OptionalCommandEntity.Sound sound = bean.getOptionalCommand().getSound();
        SOUND.put("m", Integer.valueOf(sound.getM()));
        SOUND.put("n", Integer.valueOf(sound.getN()));
        SOUND.put("t", Integer.valueOf(sound.getT()));
        SOUND.put("parameter", sound.getParameter());

        NSDictionary SIZE = new NSDictionary();
        OptionalCommandEntity.Size size = bean.getOptionalCommand().getSize();
        // Height is written even though loadEscParameter reads back only the width;
        // createDefaultEscOptional sets it to "-1".
        SIZE.put("width", size.getWidth());
        SIZE.put("height", size.getHeight());

        NSDictionary copies = new NSDictionary();
        OptionalCommandEntity.Copies copiesOption = bean.getOptionalCommand().getCopies();
        // A missing Copies entry is filled from PrinterSettings.getCopies, so every ESC file this
        // method writes contains Copies n as text.
        if (copiesOption != null)
            copies.put("n", copiesOption.getN());
        else {
            copiesOption = new OptionalCommandEntity.Copies();
            copiesOption.setN(String.valueOf(PrinterSettings.getCopies(context)));
            copies.put("n", copiesOption.getN());
        }

        optionalCommand.put("CASHDRAWER", cashdrawer);
        optionalCommand.put("CUTTER", CUTTER);
        optionalCommand.put("SOUND", SOUND);
        optionalCommand.put("Size", SIZE);
        optionalCommand.put("Copies", copies);

        root.put("OptionalCommand", optionalCommand);
        root.put("Type", type);

        // Units are indexed by position here, so array slot i always belongs to list element i.
        List<UnitEntity> lists = bean.getUnit();
        int count = lists.size();
        NSArray listPlistArray = new NSArray(count);
        for (int i = 0; i < count; i++) {
            NSDictionary sonDict = new NSDictionary();
            UnitEntity unit = lists.get(i);
            String key = unit.getName();
            if ("TEXT".equals(key)) {
                // The ESC text style flags are saved through their String getters, and
                // loadEscParameter reads each of them back with toString.
                sonDict.put("content", unit.getContent());
                sonDict.put("name", unit.getName());
                sonDict.put("font", unit.getFont());
                sonDict.put("emphasized", unit.getEmphaSized());
                sonDict.put("doubleheight", unit.getDoubleHeight());/*倍大小*/
                sonDict.put("doublewidth", unit.getDoubleWidth());/*倍大小*/
                sonDict.put("underline", unit.getUnderLine());
                sonDict.put("strike", unit.getStrike());
                sonDict.put("upsizedown", unit.getUpsizedown());
                sonDict.put("rotation90", unit.getRotation90());
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                // feedlines is boxed to Integer and parsed back with Integer.valueOf on load.
                sonDict.put("feedlines", Integer.valueOf(unit.getFeedlines()));

                sonDict.put("fontStyle", Integer.valueOf(unit.getFontStyle()));
                sonDict.put("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.put("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                // As in the TSC writer, the Excel details are written only for Excel-bound units,
                // with isExcel always present.
                if (unit.isExcel()) {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.put("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.put("excel_sheetName", unit.getExcelSheetName());
                    sonDict.put("excel_path", unit.getExcelPath());
                    sonDict.put("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.put("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.put("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.put("excel_reset_data", unit.getExcelResetData());
                    sonDict.put("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.put("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                if (unit.getFontType() != null)
                    sonDict.put("fontType", unit.getFontType());

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));


                int fontSize = unit.getFontSize();
                if (fontSize != 0)
                    sonDict.put("fontSize", Integer.valueOf(fontSize));

                float degree = unit.getDegree();
                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));

                float scaleX = unit.getScaleX();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                float scaleY = unit.getScaleY();
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                listPlistArray.setValue(i, sonDict);
            } else if ("BARCODE".equals(key)) {
                // The ESC barcode omits narrow and rotation; the loader requires wide, height, x
                // and y, which are all written here.
                sonDict.put("name", unit.getName());
                sonDict.put("code", unit.getCode());
                sonDict.put("code-type", unit.getCodeType());
                sonDict.put("wide", Integer.valueOf(unit.getWide()));
                sonDict.put("height", Integer.valueOf(unit.getHeight()));
                sonDict.put("human-readable", Integer.valueOf(unit.getHumanReadable()));

                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                sonDict.put("toptext", unit.getTopText());
                sonDict.put("bottomtext", unit.getBottomText());

                sonDict.put("showContent", unit.isShowContent());
                sonDict.put("Recursion", Boolean.valueOf(unit.isRecursion()));
                sonDict.put("recursion_num", Integer.valueOf(unit.getRecursion_num()));

                if (unit.isExcel()) {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                    sonDict.put("excel_direction", Boolean.valueOf(unit.isExcelDirection()));
                    sonDict.put("excel_sheetName", unit.getExcelSheetName());
                    sonDict.put("excel_path", unit.getExcelPath());
                    sonDict.put("excel_sheet", Integer.valueOf(unit.getExcelSheet()));
                    sonDict.put("excel_row", Integer.valueOf(unit.getExcelRow()));
                    sonDict.put("excel_col", Integer.valueOf(unit.getExcelCol()));
                    sonDict.put("excel_reset_data", unit.getExcelResetData());
                    sonDict.put("excel_reset_col", Integer.valueOf(unit.getExcelResetCol()));
                    sonDict.put("excel_reset_row", Integer.valueOf(unit.getExcelResetRow()));

                } else {
                    sonDict.put("isExcel", Boolean.valueOf(unit.isExcel()));
                }

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                listPlistArray.setValue(i, sonDict);

            } else if ("QRCODE".equals(key)) {
                // The ESC QR entry stores both code and content. loadEscParameter reads either
                // when present and requires height.
                sonDict.put("code", unit.getCode());
                sonDict.put("name", unit.getName());
                sonDict.put("content", unit.getContent());
                sonDict.put("height", Integer.valueOf(unit.getHeight()));
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));
                sonDict.put("toptext", unit.getTopText());
                sonDict.put("bottomtext", unit.getBottomText());

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();
                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                listPlistArray.setValue(i, sonDict);

            } else if ("PICTURE".equals(key)) {
                // The path is written before the file operation that follows, so the dictionary
                // keeps the path the unit had on entry.
                sonDict.put("name", unit.getName());
                sonDict.put("path", unit.getPath());
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));

                String s = unit.getPath();
                File file1 = new File(s);
                file1.renameTo(new File(file1.getAbsoluteFile().getParentFile().getPath(), path));

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                listPlistArray.setValue(i, sonDict);

            } else if ("RESIMAGE".equals(key)) {
                sonDict.put("name", unit.getName());
                sonDict.put("path", unit.getPath());
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));
                listPlistArray.setValue(i, sonDict);

            } else if ("GRAPH".equals(key)) {
                // GRAPH values are optional in the same way as in the TSC writer: each is written
                // only when nonzero or non-null.
                sonDict.put("name", unit.getName());
                sonDict.put("x", Integer.valueOf(unit.getX()));
                sonDict.put("y", Integer.valueOf(unit.getY()));

                int viewWidth = unit.getViewWidth();
                int viewHeight = unit.getViewHeight();

                int wide = unit.getWide();
                int height = unit.getHeight();
                int lineWidth = unit.getLineWidth();
                String code = unit.getCode();

                if (viewWidth != 0)
                    sonDict.put("viewWidth", Integer.valueOf(unit.getViewWidth()));
                if (viewHeight != 0)
                    sonDict.put("viewHeight", Integer.valueOf(unit.getViewHeight()));

                if (wide != 0)
                    sonDict.put("width", Integer.valueOf(unit.getWide()));
                if (height != 0)
                    sonDict.put("height", Integer.valueOf(unit.getHeight()));
                if (code != null)
                    sonDict.put("code", unit.getCode());
                if (lineWidth != 0)
                    sonDict.put("lineWidth", Integer.valueOf(unit.getLineWidth()));

                float scaleX = unit.getScaleX();
                float scaleY = unit.getScaleY();
                if (scaleX != 0)
                    sonDict.put("scaleX", Float.valueOf(unit.getScaleX()));
                if (scaleY != 0)
                    sonDict.put("scaleY", Float.valueOf(unit.getScaleY()));

                float degree = unit.getDegree();

                if (degree != 0)
                    sonDict.put("degree", Float.valueOf(degree));

                listPlistArray.setValue(i, sonDict);

            } else if (key.equals("TABLE")) {
                // ESC模式下不保存表格
            }
        }
        // The finished array becomes the root "Unit" key, and the destination is chosen by the
        // same rule that saveTscParameter uses.
        root.put("Unit", listPlistArray);
        String savePath;
        if (useExclusive)
            savePath = FilePaths.dedicatedDir + File.separator + path;
        else
            savePath = context.getFilesDir().getPath() + File.separator + path;
        // The XML write replaces any file at the destination; a failure propagates as IOException.
        PropertyListParser.saveAsXML(root, new File(savePath));
        return true;
    }

    /**
     * Reads only the root "background" string and returns it, or "" when the key is absent. This
     * lets a caller get the background without loading the whole layout.
     */
    public static String readBackground(Context context, String filePath) throws PropertyListFormatException, IOException, ParseException, ParserConfigurationException, SAXException {
        File file = new File(filePath);
        InputStream inputStream = new FileInputStream(file);
        NSDictionary root = (NSDictionary) PropertyListParser.parse(inputStream);
        // A background stored with a type other than string makes this cast throw
        // ClassCastException.
        NSString background = (NSString) root.objectForKey("background");
        String s = "";
        if (background != null)
            s = background.toJavaObject().toString();
        inputStream.close();
        return s;
    }

    /**
     * 根据文档中的参数创建一个默认的可选指令对象
     */
    public static OptionalCommandEntity createDefaultEscOptional(Context context) {
        // Builds ESC defaults. Cash drawer is fixed at OFF with T1 and T2 at 255, while cutter,
        // sound, paper width and copies come from PrinterSettings.
        OptionalCommandEntity optional = new OptionalCommandEntity();

        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        cashdrawer.setParameter("OFF");
        cashdrawer.setT1(255);
        cashdrawer.setT2(255);
        cashdrawer.setM(0);

        OptionalCommandEntity.Cutter cutter = new OptionalCommandEntity.Cutter();
        // Cutter and sound parameters are the string form of the PrinterSettings values, for
        // example "ON" or "1", depending on what those getters return.
        cutter.setParameter(String.valueOf(PrinterSettings.getCutter(context)));
        cutter.setM(1);

        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(String.valueOf(PrinterSettings.getSound(context)));
        // The sound timing values T, M and N are fixed at 1, 2 and 1.
        sound.setT(1);
        sound.setM(2);
        sound.setN(1);

        int width = PrinterSettings.loadEscWidth(context);
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        size.setWidth(String.valueOf(width));
        // Height is written as "-1"; the ESC path reads back only the width.
        size.setHeight(String.valueOf(-1));

        int copyCount = PrinterSettings.getCopies(context);
        OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
        copies.setN(copyCount + "");

        optional.setCashdrawer(cashdrawer);
        optional.setCutter(cutter);
        optional.setSound(sound);
        optional.setSize(size);
        optional.setCopies(copies);
        return optional;

    }

    /**
     * Builds an ESC parameter with type "ESC" and the default options, leaving no fixed commands
     * or units set.
     */
    public static PrinterParameter createDefaultEscParameter(Context context) {
        PrinterParameter parameter = new PrinterParameter();
        OptionalCommandEntity entity = createDefaultEscOptional(context);
        parameter.setType("ESC");
        parameter.setOptionalCommand(entity);
        return parameter;
    }


    /**
     * Reads a file written by saveEscParameter. Every option group except Copies is required, and
     * every unit type the writer produces is accepted. An unknown unit name makes the method
     * return null.
     */
    public static PrinterParameter loadEscParameter(Context context, String filePath) throws PropertyListFormatException, IOException, ParseException, ParserConfigurationException, SAXException {

        PrinterParameter parameter = new PrinterParameter();

        File file = new File(filePath);
        InputStream inputStream = new FileInputStream(file);
        NSDictionary root = (NSDictionary) PropertyListParser.parse(inputStream);

        /**********************************OPTIONALCOMMAND********************************************************************/
        OptionalCommandEntity entity = new OptionalCommandEntity();

        NSDictionary optionalCommand = (NSDictionary) root.objectForKey("OptionalCommand");


        // The cash drawer is read exactly as in the TSC loader, with m, t1 and t2 as NSNumber and
        // parameter as NSString.
        NSDictionary CASHDRAWER = (NSDictionary) optionalCommand.objectForKey("CASHDRAWER");
        NSNumber CASHDRAWER_m = (NSNumber) CASHDRAWER.objectForKey("m");
        NSString CASHDRAWER_parameter = (NSString) CASHDRAWER.objectForKey("parameter");
        NSNumber CASHDRAWER_t1 = (NSNumber) CASHDRAWER.objectForKey("t1");
        NSNumber CASHDRAWER_t2 = (NSNumber) CASHDRAWER.objectForKey("t2");
        OptionalCommandEntity.Cashdrawer cashdrawer = new OptionalCommandEntity.Cashdrawer();
        cashdrawer.setParameter(CASHDRAWER_parameter.toString());
        cashdrawer.setM(Integer.valueOf(CASHDRAWER_m.toString()));
        cashdrawer.setT1(Integer.valueOf(CASHDRAWER_t1.toString()));
        cashdrawer.setT2(Integer.valueOf(CASHDRAWER_t2.toString()));

        entity.setCashdrawer(cashdrawer);


        // The group key is "CUTTER", and m must be an integer NSNumber; a file saved by
        // saveTscParameter has "SET CUTTER" instead, so it fails here.
        NSDictionary CUTTER = (NSDictionary) optionalCommand.objectForKey("CUTTER");
        NSString CUTTER_parameter = (NSString) CUTTER.objectForKey("parameter");
        NSNumber CUTTER_m = (NSNumber) CUTTER.objectForKey("m");
        OptionalCommandEntity.Cutter cutter = new OptionalCommandEntity.Cutter();
        cutter.setParameter(CUTTER_parameter.toString());
        cutter.setM(Integer.valueOf(CUTTER_m.toString()));

        entity.setCutter(cutter);


        NSDictionary SOUND = (NSDictionary) optionalCommand.objectForKey("SOUND");
        // t, m and n must all be integer NSNumbers, matching the boxed Integer values that
        // saveEscParameter writes.
        NSNumber SOUND_t = (NSNumber) SOUND.objectForKey("t");
        NSNumber SOUND_m = (NSNumber) SOUND.objectForKey("m");
        NSNumber SOUND_n = (NSNumber) SOUND.objectForKey("n");
        NSString SOUND_parameter = (NSString) SOUND.objectForKey("parameter");
        OptionalCommandEntity.Sound sound = new OptionalCommandEntity.Sound();
        sound.setParameter(SOUND_parameter.toString());
        sound.setT(Integer.valueOf(SOUND_t.toString()));
        sound.setM(Integer.valueOf(SOUND_m.toString()));
        sound.setN(Integer.valueOf(SOUND_n.toString()));

        entity.setSound(sound);

        NSDictionary SIZE = (NSDictionary) optionalCommand.objectForKey("Size");
        // The width is read without a cast, so any plist type is accepted. When it is absent, "58"
        // is used, so a Size group without width still yields a size.
        NSObject SIZE_width = SIZE.objectForKey("width");
        OptionalCommandEntity.Size size = new OptionalCommandEntity.Size();
        size.setWidth(SIZE_width != null ? SIZE_width.toString() : "58");

        entity.setSize(size);

        // Copies is optional here too; when it is missing, the entity keeps no copies value until
        // saveEscParameter applies the settings default.
        NSDictionary COPIES = (NSDictionary) optionalCommand.objectForKey("Copies");
        if (COPIES != null) {
            NSString COPY_n = (NSString) COPIES.objectForKey("n");
            if (COPY_n != null) {
                OptionalCommandEntity.Copies copies = new OptionalCommandEntity.Copies();
                copies.setN(COPY_n.toString());
                entity.setCopies(copies);
            }
        }

        parameter.setOptionalCommand(entity);// 设置可选参数对象


        /**********************************TYPE********************************************************************/
        NSString type = (NSString) root.objectForKey("Type");
        parameter.setType(type.toString());// 设置类型


        /**********************************UNIT********************************************************************/
        List<UnitEntity> unitList = new ArrayList<UnitEntity>();
        NSArray plistArray = (NSArray) root.objectForKey("Unit");

        // Every element whose name is recognised is added to the list, including TABLE and PDF_417
        // entries, which carry only name, x and y.
        for (int i = 0; i < plistArray.count(); i++) {

            UnitEntity unit = new UnitEntity();
            NSDictionary dict = (NSDictionary) plistArray.objectAtIndex(i);
            NSObject name = dict.get("name");
            NSObject x = dict.get("x");
            NSObject y = dict.get("y");
            // name is required for every element, while x and y are optional here and read again
            // where a branch needs them.
            unit.setName(name.toString());
            if (x != null)
                unit.setX(Integer.valueOf(x.toString()));
            if (y != null)
                unit.setY(Integer.valueOf(y.toString()));

            if (name.equals(new NSString("TEXT"))) {
                NSObject content = dict.get("content");
                NSObject font = dict.get("font");
                NSObject fontStyle = dict.get("fontStyle");
                NSObject fontType = dict.get("fontType");
                NSObject emphasized = dict.get("emphasized");
                NSObject doubleheight = dict.get("doubleheight");
                NSObject doublewidth = dict.get("doublewidth");
                NSObject underline = dict.get("underline");
                NSObject rotation90 = dict.get("rotation90");
                NSObject strike = dict.get("strike");
                NSObject upsizedown = dict.get("upsizedown");
                NSObject feedlines = dict.get("feedlines");
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject degree = dict.get("degree");
                NSObject fontSize = dict.get("fontSize");

                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");

                NSObject Recursion = dict.get("Recursion");
                NSObject Recursion_num = dict.get("recursion_num");

                NSObject isExcel = dict.get("isExcel");
                NSObject excel_direction = dict.get("excel_direction");
                NSObject excel_sheetName = dict.get("excel_sheetName");
                NSObject excel_path = dict.get("excel_path");
                NSObject excel_sheet = dict.get("excel_sheet");
                NSObject excel_r = dict.get("excel_row");
                NSObject excel_c = dict.get("excel_col");
                NSObject excel_reset_col = dict.get("excel_reset_col");
                NSObject excel_reset_row = dict.get("excel_reset_row");
                NSObject excel_reset_data = dict.get("excel_reset_data");


                // Only content is required for ESC TEXT; every style flag and layout value is
                // optional and set only when present.
                unit.setContent(content.toString());

                if (fontStyle != null)
                    unit.setFontStyle(Integer.valueOf(fontStyle.toJavaObject().toString()));

                if (fontType != null)
                    unit.setFontType(fontType.toJavaObject().toString());

                if (font != null)
                    unit.setFont(font.toString());

                // The style flags are copied as their text, so whatever string saveEscParameter
                // wrote is restored unchanged.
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

                // feedlines must be numeric when present, and the integer value saveEscParameter
                // writes parses directly.
                if (feedlines != null)
                    unit.setFeedlines(Integer.valueOf(feedlines.toString()));

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));

                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));

                if (fontSize != null)
                    unit.setFontSize(Integer.valueOf(fontSize.toJavaObject().toString()));

                if (scaleX != null)
                    unit.setScaleX(Float.parseFloat(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.parseFloat(scaleY.toJavaObject().toString()));

                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.toJavaObject().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.toJavaObject().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.toJavaObject().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.toJavaObject().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.toJavaObject().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.toJavaObject().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.toJavaObject().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.toJavaObject().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.toJavaObject().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.toJavaObject().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.toJavaObject().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.toJavaObject().toString()));


            } else if (name.equals(new NSString("BARCODE"))) {
                NSObject code = dict.get("code");
                NSObject codeType = dict.get("code-type");
                NSObject humanReadable = dict.get("human-readable");
                NSObject topText = dict.get("toptext");
                NSObject bottomText = dict.get("bottomtext");
                NSObject wide = dict.get("wide");
                NSObject height = dict.get("height");
                NSObject xBarCode = dict.get("x");
                NSObject yBarCode = dict.get("y");

                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject degree = dict.get("degree");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");

                NSObject showContent = dict.get("showContent");
                NSObject Recursion = dict.get("Recursion");
                NSObject Recursion_num = dict.get("recursion_num");

                NSObject isExcel = dict.get("isExcel");
                NSObject excel_direction = dict.get("excel_direction");
                NSObject excel_sheetName = dict.get("excel_sheetName");
                NSObject excel_path = dict.get("excel_path");
                NSObject excel_sheet = dict.get("excel_sheet");
                NSObject excel_r = dict.get("excel_row");
                NSObject excel_c = dict.get("excel_col");
                NSObject excel_reset_col = dict.get("excel_reset_col");
                NSObject excel_reset_row = dict.get("excel_reset_row");
                NSObject excel_reset_data = dict.get("excel_reset_data");

                unit.setCode(code.toString());
                unit.setCodeType(codeType.toString());
                // code, code-type and human-readable are required here; wide, height, x and y are
                // read at the end of this branch and are required as well.
                unit.setHumanReadable(Integer.valueOf(humanReadable.toString()));
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));

                if (showContent != null)
                    unit.setShowContent(Boolean.parseBoolean(showContent.toJavaObject().toString()));

                if (Recursion != null)
                    unit.setRecursion(Boolean.parseBoolean(Recursion.toJavaObject().toString()));
                if (Recursion_num != null)
                    unit.setRecursion_num(Integer.valueOf(Recursion_num.toJavaObject().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.toJavaObject().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.toJavaObject().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.toJavaObject().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.toJavaObject().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.toJavaObject().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.toJavaObject().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.toJavaObject().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.toJavaObject().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.toJavaObject().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.toJavaObject().toString()));

                unit.setWide(Integer.valueOf(wide.toString()));
                unit.setHeight(Integer.valueOf(height.toString()));
                unit.setWide(Integer.valueOf(wide.toString()));
                // These overwrite the x and y set before the branch with the same values, and they
                // throw if either key is missing.
                unit.setX(Integer.valueOf(xBarCode.toString()));
                unit.setY(Integer.valueOf(yBarCode.toString()));

            } else if (name.equals(new NSString("QRCODE"))) {
                NSObject cellwidth = dict.get("cellwidth");
                NSObject topText = dict.get("toptext");
                NSObject bottomText = dict.get("bottomtext");

                NSObject code = dict.get("code");
                NSObject height = dict.get("height");

                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject degree = dict.get("degree");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");

                NSObject isExcel = dict.get("isExcel");
                NSObject excel_direction = dict.get("excel_direction");
                NSObject excel_sheetName = dict.get("excel_sheetName");
                NSObject excel_path = dict.get("excel_path");
                NSObject excel_sheet = dict.get("excel_sheet");
                NSObject excel_r = dict.get("excel_row");
                NSObject excel_c = dict.get("excel_col");
                NSObject excel_reset_col = dict.get("excel_reset_col");
                NSObject excel_reset_row = dict.get("excel_reset_row");
                NSObject excel_reset_data = dict.get("excel_reset_data");


                // A missing cellwidth falls back to 4, so ESC QR entries without that key still
                // get a cell size.
                if (cellwidth != null)
                    unit.setCellWidth(Integer.valueOf(cellwidth.toString()));
                else
                    unit.setCellWidth(4);

                if (code != null)
                    unit.setCode(code.toString());

                // Both code and content are optional when reading; saveEscParameter writes both,
                // and which one is used depends on how the unit was created.
                if (dict.get("content") != null)
                    unit.setContent(dict.get("content").toString());
                if (topText != null)
                    unit.setTopText(topText.toString());
                if (bottomText != null)
                    unit.setBottomText(bottomText.toString());
                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));

                if (isExcel != null)
                    unit.setExcel(Boolean.parseBoolean(isExcel.toJavaObject().toString()));
                if (excel_direction != null)
                    unit.setExcelDirection(Boolean.parseBoolean(excel_direction.toJavaObject().toString()));
                if (excel_sheetName != null)
                    unit.setExcelSheetName(String.valueOf(excel_sheetName.toJavaObject().toString()));
                if (excel_path != null)
                    unit.setExcelPath(String.valueOf(excel_path.toJavaObject().toString()));
                if (excel_sheet != null)
                    unit.setExcelSheet(Integer.valueOf(excel_sheet.toJavaObject().toString()));
                if (excel_r != null)
                    unit.setExcelRow(Integer.valueOf(excel_r.toJavaObject().toString()));
                if (excel_c != null)
                    unit.setExcelCol(Integer.valueOf(excel_c.toJavaObject().toString()));
                if (excel_reset_data != null)
                    unit.setExcelResetData(String.valueOf(excel_reset_data.toJavaObject().toString()));
                if (excel_reset_row != null)
                    unit.setExcelResetRow(Integer.valueOf(excel_reset_row.toJavaObject().toString()));
                if (excel_reset_col != null)
                    unit.setExcelResetCol(Integer.valueOf(excel_reset_col.toJavaObject().toString()));

                // height is required for an ESC QR entry; a missing key throws when toString is
                // called.
                unit.setHeight(Integer.valueOf(height.toString()));
            } else if (name.equals(new NSString("PICTURE"))) {

                // PICTURE requires path; its optional layout keys are read like those of RESIMAGE
                // below.
                unit.setPath(dict.get("path").toString());

                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject degree = dict.get("degree");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));

                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));

                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));


            } else if (name.equals(new NSString("RESIMAGE"))) {
                unit.setPath(dict.get("path").toString());
                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject degree = dict.get("degree");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));
            } else if (name.equals(new NSString("PDF_417"))) {

            } else if (name.equals(new NSString("GRAPH"))) {
                // As in the TSC loader, every GRAPH key is optional, and the saved "width" value
                // goes into wide.
                NSObject graph_width = dict.get("width");
                NSObject graph_lineWidth = dict.get("lineWidth");
                NSObject graph_height = dict.get("height");
                NSObject graph_code = dict.get("code");

                NSObject viewWidth = dict.get("viewWidth");
                NSObject viewHeight = dict.get("viewHeight");
                NSObject scaleX = dict.get("scaleX");
                NSObject scaleY = dict.get("scaleY");
                NSObject degree = dict.get("degree");

                if (viewWidth != null)
                    unit.setViewWidth(Integer.valueOf(viewWidth.toJavaObject().toString()));
                if (viewHeight != null)
                    unit.setViewHeight(Integer.valueOf(viewHeight.toJavaObject().toString()));
                if (scaleX != null)
                    unit.setScaleX(Float.valueOf(scaleX.toJavaObject().toString()));
                if (scaleY != null)
                    unit.setScaleY(Float.valueOf(scaleY.toJavaObject().toString()));
                if (degree != null)
                    unit.setDegree(Float.valueOf(degree.toJavaObject().toString()));


                if (graph_width != null)
                    unit.setWide(Integer.valueOf(graph_width.toJavaObject().toString()));
                if (graph_height != null)
                    unit.setHeight(Integer.valueOf(graph_height.toJavaObject().toString()));
                if (graph_lineWidth != null)
                    unit.setLineWidth(Integer.valueOf(graph_lineWidth.toJavaObject().toString()));
                if (graph_code != null)
                    unit.setCode(graph_code.toJavaObject().toString());

            } else if (name.equals(new NSString("TABLE"))) {
            } else {
                // Returning null discards everything parsed so far, so any single element with an
                // unknown name makes the whole layout unreadable here.
                return null;
            }
            unitList.add(unit);
        }
        // The unit list is attached last, after every element has been parsed.
        parameter.setUnit(unitList);
        return parameter;
    }

    /**
     * Builds a fixed folder path directly under the external storage root; the context argument is
     * not used in computing it.
     */
    public static String getPrinterDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "gprinter";
    }

}
