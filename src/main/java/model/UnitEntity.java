/*
 * Holds the settings of one element as plain fields: position and size, text styling, barcode
 * parameters, table row and column geometry, and Excel import options. Other code fills the fields
 * through the setters and reads them back through the getters; no method here computes anything
 * beyond that. A few getters swap in an empty value for null: the three lists and the Excel, table
 * file name and show-content strings. The up text and the top text share one field, and the
 * show-content flag is kept as a string.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no explicit constructor, so a new instance starts with every int at 0, every float at
 * 0.0f, every boolean false and every String or List null, except isShowContent.
 */
public class UnitEntity {
    private String upsizedown;
    private String ecclever;
    private int thickness;
    private String reverse; // 反向
    private String rotation90; // 旋转90
    private int rotation; // 旋转角度
    private String underLine;//下划线
    private int humanReadable;
    private String codeType;
    private int gravity;//对齐
    private int cellWidth;//每个单元格的框框宽度
    private int selectMode;
    private String content;
    private int wide;//宽度
    private String name;
    private String code;
    /**
     * The flag is held as text. setShowContent(true) stores "true" through String.valueOf, but
     * setIsShowContent stores any string as given, including null or other words, so readers must
     * compare the text themselves.
     */
    private String isShowContent = "true"; //是否显示内容（"true"/"false"）

    /**
     * This is the only storage for both the up text and the top text accessors, so a write through
     * either pair replaces what the other pair returns.
     */
    private String upText;
    private String bottomText;
    private String doubleHeight;
    private String strike;//删除线
    private String doubleWidth;


    private int x;
    private int y;
    private int row;
    private int col;
    /**
     * The float degree and the int rotation are separate fields; setting one never changes the
     * other.
     */
    private float degree;
    private int feedlines;
    private int fontSize;
    private String fontType;
    private String font;
    private int fontStyle;
    private int viewHeight;
    private int viewWidth;
    private int yHeight;
    private int narrow;
    private int barWidth;
    private int xWidth;
    private int barHeight;
    /**
     * May stay null until setRowHeightList is called; the getter then hands out a new empty list
     * each time instead of null.
     */
    private List<Integer> rowHeightList;
    /**
     * Follows the same null rule as rowHeightList through getColWidthList.
     */
    private List<Integer> colWidthList;
    private int lineWidth;
    private int recursion_num;
    private String mode;
    private int xMultiplication;
    private int yMultiplication;
    private int xStart;
    private int yStart;
    private int xEnd;
    private int yEnd;
    /**
     * Both scale factors default to 0.0f, not 1.0f, so a value multiplied by an unset scale comes
     * out as zero.
     */
    private float scaleX;
    private float scaleY;
    private boolean recursion;

    private String emphaSized;

    // 导入EXCEL
    private boolean excel; // 是否导入excel
    private boolean excelDirection;
    private String excelPath;
    private int excelSheet;
    private int excelCol;
    private int excelRow;
    private int excelResetCol;
    private int excelResetRow;
    private String excelResetData;
    private String excelSheetName;
    private int tableLine;
    private String tableFileName;
    /**
     * Null until set; getTableList returns a new empty list in that case, as the row and column
     * lists do.
     */
    private List<ScaleViewBean> tableList;

    private String path;

    public int getBarHeight() {
        return barHeight;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public String getBottomText() {
        return bottomText;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public String getCode() {
        return code;
    }

    public String getCodeType() {
        return codeType;
    }

    public int getCol() {
        return col;
    }

    public List<Integer> getColWidthList() {
        // When the field is null, an element added to the returned list goes into a temporary list
        // and is lost. When the field is set, the same list object comes back, so callers that
        // change it change this entity's state.
        return colWidthList == null? new ArrayList<>() : colWidthList;
    }

    public String getContent() {
        return content;
    }

    public float getDegree() {
        return degree;
    }

    public String getDoubleHeight() {
        return doubleHeight;
    }

    public String getDoubleWidth() {
        return doubleWidth;
    }

    public String getEcclever() {
        return ecclever;
    }

    public String getEmphaSized() {
        return emphaSized;
    }

    public int getExcelCol() {
        return excelCol;
    }

    public String getExcelPath() {
        // A null path is reported as "", so callers cannot tell "never set" from "set to empty";
        // setExcelPath(null) followed by getExcelPath() gives "".
        return excelPath == null ? "" : excelPath;
    }

    public int getExcelResetCol() {
        return excelResetCol;
    }

    public String getExcelResetData() {
        // Null reset data is reported as an empty string, by the same rule as the Excel path.
        return excelResetData == null ? "" : excelResetData;
    }

    public int getExcelResetRow() {
        return excelResetRow;
    }

    public int getExcelRow() {
        return excelRow;
    }

    public int getExcelSheet() {
        return excelSheet;
    }

    public String getExcelSheetName() {
        // A sheet name that was never set reads as "", while the numeric excelSheet reads as 0;
        // the two fields are independent.
        return excelSheetName == null? "" : excelSheetName;
    }

    public int getFeedlines() {
        return feedlines;
    }

    public String getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public String getFontType() {
        return fontType;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Reads the height field declared just below; Java allows a field after a method that uses it,
     * and the value defaults to 0.
     */
    public int getHeight() {
        return height;
    }

    private int height;

    public int getHumanReadable() {
        return humanReadable;
    }

    public String getIsShowContent() {
        // Maps null to "". The default "true" comes back unchanged, and a null stored by
        // setIsShowContent reads as "".
        return isShowContent == null ? "" : isShowContent;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getNarrow() {
        return narrow;
    }

    public String getPath() {
        return path;
    }

    public int getRecursion_num() {
        return recursion_num;
    }

    public String getReverse() {
        return reverse;
    }

    public int getRotation() {
        return rotation;
    }

    public String getRotation90() {
        return rotation90;
    }

    public int getRow() {
        return row;
    }

    public List<Integer> getRowHeightList() {
        // The same null-to-new-list rule as getColWidthList: changes to the list returned for a
        // null field are not kept.
        return rowHeightList == null? new ArrayList<>() : rowHeightList;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public String getStrike() {
        return strike;
    }

    public String getTableFileName() {
        // A table file name that was never set is returned as "" rather than null.
        return tableFileName == null? "" : tableFileName;
    }

    public int getTableLine() {
        return tableLine;
    }

    public List<ScaleViewBean> getTableList() {
        // Returns the stored list itself when it is set, so adding a ScaleViewBean to it updates
        // this entity. When the field is null, the returned list is a throwaway.
        return tableList == null? new ArrayList<>() : tableList;
    }

    public int getThickness() {
        return thickness;
    }

    // 顶部文本与 upText 共用同一字段
    public String getTopText() {
        return upText;
    }

    public String getUnderLine() {
        return underLine;
    }

    public String getUpText() {
        return upText;
    }

    public String getUpsizedown() {
        return upsizedown;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getWide() {
        return wide;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The lower-case letter after get matches the field name as written. JavaBeans introspection
     * therefore derives the property name xEnd; renaming the method to getXEnd would make it XEnd.
     * The other x and y accessors below follow the same pattern.
     */
    public int getxEnd() {
        return xEnd;
    }

    public int getxMultiplication() {
        return xMultiplication;
    }

    public int getxStart() {
        return xStart;
    }

    public int getxWidth() {
        return xWidth;
    }

    public int getyEnd() {
        return yEnd;
    }

    public int getyHeight() {
        return yHeight;
    }

    public int getyMultiplication() {
        return yMultiplication;
    }

    public int getyStart() {
        return yStart;
    }

    public boolean isExcel() {
        return excel;
    }

    public boolean isExcelDirection() {
        return excelDirection;
    }

    /**
     * The recursion flag and recursion_num are stored independently; nothing here keeps them
     * consistent.
     */
    public boolean isRecursion() {
        return recursion;
    }

    /**
     * Unlike getIsShowContent, this returns the raw field, so it can return null after
     * setIsShowContent(null).
     */
    public String isShowContent() {
        return isShowContent;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setColWidthList(List<Integer> colWidthList) {
        this.colWidthList = colWidthList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setDoubleHeight(String doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public void setDoubleWidth(String doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public void setEcclever(String ecclever) {
        this.ecclever = ecclever;
    }

    public void setEmphaSized(String emphaSized) {
        this.emphaSized = emphaSized;
    }

    public void setExcel(boolean excel) {
        this.excel = excel;
    }

    public void setExcelCol(int excelCol) {
        this.excelCol = excelCol;
    }

    public void setExcelDirection(boolean excelDirection) {
        this.excelDirection = excelDirection;
    }

    public void setExcelPath(String excelPath) {
        this.excelPath = excelPath;
    }

    public void setExcelResetCol(int excelResetCol) {
        this.excelResetCol = excelResetCol;
    }

    public void setExcelResetData(String excelResetData) {
        this.excelResetData = excelResetData;
    }

    public void setExcelResetRow(int excelResetRow) {
        this.excelResetRow = excelResetRow;
    }

    public void setExcelRow(int excelRow) {
        this.excelRow = excelRow;
    }

    public void setExcelSheet(int excelSheet) {
        this.excelSheet = excelSheet;
    }

    public void setExcelSheetName(String excelSheetName) {
        this.excelSheetName = excelSheetName;
    }

    public void setFeedlines(int feedlines) {
        this.feedlines = feedlines;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHumanReadable(int humanReadable) {
        this.humanReadable = humanReadable;
    }

    /**
     * Stores the value unchecked, so "yes", "" or null are all kept as given; only setShowContent
     * guarantees "true" or "false".
     */
    public void setIsShowContent(String isShowContent) {
        this.isShowContent = isShowContent;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNarrow(int narrow) {
        this.narrow = narrow;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRecursion(boolean recursion) {
        this.recursion = recursion;
    }

    public void setRecursion_num(int recursion_num) {
        this.recursion_num = recursion_num;
    }

    public void setReverse(String reverse) {
        this.reverse = reverse;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setRotation90(String rotation90) {
        this.rotation90 = rotation90;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show through getRowHeightList.
     */
    public void setRowHeightList(List<Integer> rowHeightList) {
        this.rowHeightList = rowHeightList;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Converts the boolean to text, so false is stored as "false" and the getters then return
     * "false" rather than "".
     */
    public void setShowContent(boolean showContent) {
        isShowContent = String.valueOf(showContent);
    }

    public void setStrike(String strike) {
        this.strike = strike;
    }

    public void setTableFileName(String tableFileName) {
        this.tableFileName = tableFileName;
    }

    public void setTableLine(int tableLine) {
        this.tableLine = tableLine;
    }

    /**
     * Stores the caller's list as-is; passing null makes getTableList fall back to a new empty
     * list.
     */
    public void setTableList(List<ScaleViewBean> tableList) {
        this.tableList = tableList;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Writes upText, so setTopText("A") followed by setUpText("B") makes both getTopText and
     * getUpText return "B".
     */
    public void setTopText(String topText) {
        this.upText = topText;
    }

    public void setUnderLine(String underLine) {
        this.underLine = underLine;
    }

    /**
     * Shares upText with setTopText, so whichever of the two setters runs last decides the value.
     */
    public void setUpText(String upText) {
        this.upText = upText;
    }

    public void setUpsizedown(String upsizedown) {
        this.upsizedown = upsizedown;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setWide(int wide) {
        this.wide = wide;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setxEnd(int xEnd) {
        this.xEnd = xEnd;
    }

    public void setxMultiplication(int xMultiplication) {
        this.xMultiplication = xMultiplication;
    }

    public void setxStart(int xStart) {
        this.xStart = xStart;
    }

    public void setxWidth(int xWidth) {
        this.xWidth = xWidth;
    }

    public void setyEnd(int yEnd) {
        this.yEnd = yEnd;
    }

    public void setyHeight(int yHeight) {
        this.yHeight = yHeight;
    }

    public void setyMultiplication(int yMultiplication) {
        this.yMultiplication = yMultiplication;
    }

    /**
     * Like the other start and end coordinates, this stores the value without any check against
     * yEnd, so a start beyond the end is accepted.
     */
    public void setyStart(int yStart) {
        this.yStart = yStart;
    }
}
