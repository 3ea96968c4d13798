/*
 * Draws a grid of cells on a canvas and lets the user select, merge, split, resize, move and
 * restyle it by touch. Row heights and column widths are the source of all geometry: each
 * ScaleViewBean's local rectangle is a sum of sizes, and its raw rectangle adds the view origin
 * and offsets minus the scroll, so it can be compared with raw touch coordinates. tableList holds
 * what is drawn. A merged block is stored once there, at its top-left position, with its covered
 * cells in mergeList, while cellList keeps one bean per grid position with a merge flag for the
 * merge and delete checks. A press goes through judgeTouchArea, which chooses icon resizing, cell
 * selection or moving for the move events that follow; in multiple mode the picks gather in
 * multipleBeans until mergeSelectedCells turns them into a block. Editing methods such as the
 * style setters change beans and then call updateLayout, which lays the view out at originX,
 * originY and asks onDraw to repaint.
 */
package ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import model.ExcelModel;
import model.MultipleBean;
import model.ScaleViewBean;

import ui.MainActivity;

import utils.DensityUtils;

/**
 * Description:可缩放的表格View
 */
public class ScaleTableView extends View {

    //选择模式
    public static final int SELECT_SINGLE = 5;
    /**
     * The two selection modes held in selectMode. Single mode acts on the cell given by row and
     * column, and multiple mode acts on every entry in multipleBeans.
     */
    public static final int SELECT_MULTIPLE = 6;

    //水平对齐方式
    public static final int ALIGN_LEFT = 7;
    /**
     * Horizontal alignments stored in each bean's align. The branches in onDraw test only these
     * three values, so a cell with any other value gets no text drawn.
     */
    public static final int ALIGN_RIGHT = 8;
    public static final int ALIGN_CENTER = 9;

    //垂直对齐方式
    public static final int VERTICAL_TOP = 16;
    /**
     * Vertical alignments stored in verticalAlign. onDraw picks the text's y origin from these,
     * and any other value leaves the text undrawn.
     */
    public static final int VERTICAL_BOTTOM = 17;
    public static final int VERTICAL_CENTER = 18;

    //Touch状态值
    private static final int MOVE_LAYOUT = 1;
    /**
     * Touch states set by judgeTouchArea on ACTION_DOWN and read by the move and up events that
     * follow. touchState is 0 between gestures, which matches none of them.
     */
    private static final int TABLE_SELECTED = 2;
    private static final int RIGHT_SCALE = 3;
    private static final int BOTTOM_SCALE = 4;

    //双击的时间间隔
    private static final long DOUBLE_CLICK_TIME_SPACE = 200;

    //Touch状态
    public int touchState = 0;
    //选中状态
    public int selectMode = SELECT_SINGLE;

    /**
     * Receives the double-tap and cell-selection callbacks. onTouchEvent and setCurrentSelectMode
     * call it without a null check, so setOnListener must run before either of them.
     */
    public OnTableListener listener;
    /**
     * Container whose children clearOtherSelections walks on every press. setPosition separately
     * casts this view's own layout params to AbsoluteLayout params.
     */
    private AbsoluteLayout parentLayout;
    /**
     * The scroll offsets of these two views are subtracted whenever table coordinates are turned
     * into the raw screen values compared with touches.
     */
    private ScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;

    /**
     * Time of the last ACTION_DOWN. A press that starts on a cell turns into a move once more than
     * 100 ms have passed since this time.
     */
    public long touchDownTime = 0;
    /**
     * Time of the last press on a cell, used for double-tap detection. It is reset to 0 after a
     * double tap, so a third quick press starts a new pair.
     */
    public long lastClickTime = 0;

    /**
     * Left and top of the view inside the parent. updateLayout uses them as the layout position
     * and every raw cell coordinate adds them; a drag changes them, and ACTION_UP writes them into
     * the layout params.
     */
    public int originX = 0;
    public int originY = 0;

    /**
     * When true, onDraw paints the right and bottom resize icons. judgeTouchArea tests the icon
     * areas either way, but move events resize only while this is true.
     */
    private boolean showScaleButton;//是否显示缩放按钮

    /**
     * Parent size given to the constructor. initView derives the default row height from a sixth
     * of the height and the default column width from a third of the width.
     */
    public int parentWidth;
    public int parentHeight;

    //当前选择的单元格的位置
    public int[] selectedCell = {0, 0};

    /**
     * Used for resources, toasts and DensityUtils conversions. releaseResources sets it to null.
     */
    public Context context;
    /**
     * Raw screen position of the last handled touch event. Move handling overwrites it after each
     * step, so each delta is measured from the previous event rather than from the first press.
     */
    public float[] touchDownPos = {0, 0};//触摸点的坐标

    /**
     * Stroke paint for cell borders. onDraw sets its width from lineWidth on every frame, so a
     * change of lineWidth needs no paint update.
     */
    private Paint borderPaint;
    /**
     * Fill for selected cells, drawn inset by the line width inside the border.
     */
    private Paint selectPaint;
    /**
     * One paint shared by all cells. onDraw sets size, bold, underline, strike-through and skew
     * for each cell before laying out that cell's text, so no style carries from one cell to the
     * next.
     */
    private TextPaint textPaint;
    /**
     * Resize icons loaded in initView. onDraw places the right one on the right edge and the
     * bottom one on the bottom edge.
     */
    private Drawable rightIcon;
    private Drawable bottomIcon;
    /**
     * Side length of the resize icons in pixels and of their touch areas. Half of it is added to
     * the measured width and height, because each icon is centred on an edge and sticks out by
     * half its size.
     */
    private int buttonSize;

    /**
     * Row and column counts. For a loaded table initView sets them from the size lists, and
     * changeRowCount and changeColCount update them before updateRowCount and updateColCount read
     * them.
     */
    private int tableRows = 3;//表格行数
    private int tableCols = 3;//表格列数

    /**
     * Border stroke width. onDraw also shifts the canvas by it and insets the selection fill and
     * the text by it, and the measured size grows by it.
     */
    private int lineWidth = 10;

    /**
     * Extra amounts added to every raw cell coordinate. initView and changeLineWidth derive both
     * from lineWidth through DensityUtils.
     */
    public int offsetX;
    public int offsetY;

    /**
     * The drawn cells: one bean per plain cell, and one per merged block placed at the block's
     * top-left row and column, with the covered cells in its mergeList. Most lookups search here
     * by row and column, so a covered position that is not a block's top-left is not found.
     */
    public List<ScaleViewBean> tableList = new ArrayList<>();

    /**
     * Height of each row in table pixels. Every start position is the sum of the entries before
     * it, e.g. heights [200, 150, 100] put row 2 at y 350 and row 2 ends at 450.
     */
    private List<Integer> rowHeights = new ArrayList<>();//行列单元格大小控制
    /**
     * Width of each column in table pixels, summed the same way, e.g. widths [300, 200, 250] put
     * column 2 at x 500.
     */
    private List<Integer> colWidths = new ArrayList<>();

    /**
     * Set in initView from the parent size. initData uses them for a new table, and they also fill
     * the first three entries of rowHeights and colWidths.
     */
    private int defaultRowHeight;
    private int defaultColWidth;

    /**
     * One bean per grid position, including the positions inside merges, which have isMerge set.
     * The merge checks and changeRowCount and changeColCount read it to learn which positions are
     * covered.
     */
    public List<ScaleViewBean> cellList;//其他的单元格，为了方便后面数据而维护的对象数组

    /**
     * Cells picked in multiple mode, each with its rectangle as it was at tap time.
     * syncMultipleBeans refreshes those rectangles before a merge.
     */
    public List<MultipleBean> multipleBeans;

    /**
     * Name kept only for callers. getFileName returns it, or an empty string when none was set.
     */
    private String fileName;



    public ScaleTableView(Context context, AttributeSet attrs, AbsoluteLayout parentLayout
            , ScrollView verticalScroll, HorizontalScrollView horizontalScroll
            , int parentWidth, int parentHeight
            , List<ScaleViewBean> list, List<Integer> colWidths, List<Integer> rowHeights, int lineWidth, int selectMode
            , int initLeft, int initTop, boolean showScaleButton, boolean createLast) {
        super(context, attrs);

        // A null list, colWidths or rowHeights keeps the empty default. A non-null one is stored
        // as the same object, so the caller's list and this view share any later edits.
        if (list != null) {
            this.tableList = list;
        }

        if (colWidths != null) {
            this.colWidths = colWidths;
        }

        if (rowHeights != null) {
            this.rowHeights = rowHeights;
        }

        this.lineWidth = lineWidth;
        this.selectMode = selectMode;
        this.showScaleButton = showScaleButton;

        this.context = context;
        this.parentLayout = parentLayout;
        this.verticalScroll = verticalScroll;
        this.horizontalScroll = horizontalScroll;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.originY = initTop;
        this.originX = initLeft;
        // initView runs last because it derives the offsets, default sizes, paints and cells from
        // the fields assigned above.
        this.initView(createLast);
    }

    /**
     * 判断触摸信息
     */
    private void judgeTouchArea(float x, float y) {
        // Sorts a press, given in raw screen coordinates, into one of four touch states. The tests
        // run in order: right icon, bottom icon, cells, and finally a move of the whole table. The
        // first hit wins, so a cell lying under an icon area counts as an icon press.
        boolean isClicked = false;
        Log.d("ScaleView", "judgeStatus: 点击了x = " + x + "-y = " + y);
        //判断是否点击了右边按钮
        if (x > (getWidth() - buttonSize + originX) - horizontalScroll.getScrollX() + offsetX && x < (getWidth() + originX) - horizontalScroll.getScrollX() + offsetX
                && y > ((getHeight() - buttonSize) / 2 + originY) - verticalScroll.getScrollY() + offsetY && y < ((getHeight() + buttonSize) / 2 + originY) - verticalScroll.getScrollY() + offsetY) {
            Log.d("ScaleView", "judgeStatus: 此View的大小为：width = " + getWidth() + "-height = " + getHeight());
            Log.d("ScaleView", "judgeStatus: bottom size = " + buttonSize);
            Log.d("ScaleView", "judgeStatus: " + ((getWidth() - buttonSize + originX) - horizontalScroll.getScrollX() + offsetX));
            Log.d("ScaleView", "judgeStatus: " + ((getWidth() + originX) - horizontalScroll.getScrollX() + offsetX));
            Log.d("ScaleView", "judgeStatus: " + ((getHeight() - buttonSize) / 2 + originY - verticalScroll.getScrollY() + offsetY));
            Log.d("ScaleView", "judgeStatus: " + ((getHeight() + buttonSize) / 2 + originY - verticalScroll.getScrollY() + offsetY));
            Log.d("ScaleView", "judgeStatus: 点击了右边按钮");
            // The right icon's area is buttonSize wide, ending at the view's right edge, and
            // buttonSize tall around the vertical middle, shifted by origin and offset minus
            // scroll. E.g. width 1010, height 710, buttonSize 120, origin (40, 100), offsets (15,
            // 70) and no scroll give x 945..1065 and y 465..585.
            touchState = RIGHT_SCALE;
            isClicked = true;
        }
        //判断是否点击了下边按钮
        if (!isClicked) {
            if (x > (getWidth() - buttonSize) / 2 + originX - horizontalScroll.getScrollX() + offsetX && x < (getWidth() + buttonSize) / 2 + originX - horizontalScroll.getScrollX() + offsetX
                    && y > (getHeight() - buttonSize + originY) - verticalScroll.getScrollY() + offsetY && y < (getHeight() + buttonSize + originY) - verticalScroll.getScrollY() + offsetY) {
                // The bottom icon's area is buttonSize wide around the horizontal middle and
                // reaches from buttonSize above to buttonSize below the bottom edge. With the same
                // numbers this gives x 500..620 and y 760..1000.
                touchState = BOTTOM_SCALE;
                Log.d("ScaleView", "judgeStatus: 此View的大小为：width = " + getWidth() + "-height = " + getHeight());
                Log.d("ScaleView", "judgeStatus: bottom size = " + buttonSize);
                Log.d("ScaleView", "judgeStatus: " + ((getWidth() - buttonSize) / 2 + originX - horizontalScroll.getScrollX() + offsetX));
                Log.d("ScaleView", "judgeStatus: " + ((getWidth() + buttonSize) / 2 + originX - horizontalScroll.getScrollX() + offsetX));
                Log.d("ScaleView", "judgeStatus: " + (getHeight() - buttonSize + originY - verticalScroll.getScrollY() + offsetY));
                Log.d("ScaleView", "judgeStatus: " + (getHeight() + buttonSize + originY - verticalScroll.getScrollY() + offsetY));
                Log.d("ScaleView", "judgeStatus: 点击了下边按钮");
                isClicked = true;
            }
        }
        //判断点击到表格
        if (!isClicked) {
            for (ScaleViewBean bean : tableList) {
                // Cells are matched against their stored raw rectangles with strict bounds, so a
                // press exactly on an edge matches no cell and falls through to a move. A merged
                // block matches over its whole rectangle and reports its top-left row and column.
                if (x > bean.rawStartX && x < bean.rawEndX && y > bean.rawStartY && y < bean.rawEndY) {
                    Log.d("ScaleView", "judgeStatus: 点击了：row = " + bean.row + " - col = " + bean.col);
                    touchState = TABLE_SELECTED;
                    selectedCell[0] = bean.row;
                    selectedCell[1] = bean.col;
                    isClicked = true;
                    break;
                }
            }
        }

        // A press that hits neither an icon nor a cell starts a move of the whole table.
        if (!isClicked) {
            Log.d("ScaleView", "judgeStatus: 选择了移动");
            touchState = MOVE_LAYOUT;
        }
    }

    /**
     * 拆分合并的单元格
     *
     * @param isSplit 是否有需要拆分的单元格
     * @param list    合并单元格内的子单元格
     */
    private void splitCells(boolean isSplit, List<ScaleViewBean> list) {
        // Puts the sub-cells of a merged cell back into tableList as ordinary cells. The caller
        // has already removed the merged bean. Positions are recomputed from the current
        // rowHeights/colWidths, because the rectangles stored in mergeList date from the merge and
        // may be out of date after a resize. With isSplit false nothing changes.
        if (isSplit) {
            for (int i = 0; i < list.size(); i++) {
                int cellHeight;
                int cellWidth;
                ScaleViewBean bean = list.get(i);
                // A restored cell's size comes from its own row and column, e.g. row 1 with
                // heights [200, 150, 100] gives a height of 150.
                cellHeight = rowHeights.get(bean.row);
                cellWidth = colWidths.get(bean.col);

                //初始化各种属性
                bean.isSelect = false;
                bean.isMerge = false;
                //下面为bean拆解后的各个属性的位置信息
                int startX = 0;
                // startX is the sum of the widths of the columns before the cell, so column 2 with
                // widths [300, 200, 250] starts at 500 and ends at 750.
                for (int m = 0; m < bean.col; m++) {
                    startX = startX + colWidths.get(m);
                }
                bean.startX = startX;
                bean.endX = bean.startX + cellWidth;

                int startY = 0;
                for (int m = 0; m < bean.row; m++) {
                    startY = startY + rowHeights.get(m);
                }

                bean.startY = startY;
                bean.endY = bean.startY + cellHeight;

                // Raw edges use the same origin, offset and scroll formula as everywhere else, so
                // judgeTouchArea can hit the restored cell at once.
                bean.rawStartY = (bean.startY + originY + offsetY) - verticalScroll.getScrollY();
                bean.rawEndY = (bean.endY + originY + offsetY) - verticalScroll.getScrollY();
                bean.rawStartX = (originX + bean.startX + offsetX) - horizontalScroll.getScrollX();
                bean.rawEndX = (originX + bean.endX + offsetX) - horizontalScroll.getScrollX();

                // The bean object itself goes back into tableList, so style changes that the
                // merged block passed down to it, such as a font size change, stay with it after
                // the split.
                tableList.add(list.get(i));
                //同步到cell对象中去
                for (int j = 0; j < cellList.size(); j++) {
                    ScaleViewBean cell = cellList.get(j);
                    if (bean.row == cell.row && bean.col == cell.col) {
                        cell.isMerge = false;
                        cellList.set(j, cell);
                        break;
                    }
                }
            }

            //需要将选择状态变为未选择
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean cell = tableList.get(i);
                cell.isSelect = false;
                tableList.set(i, cell);
            }

            //要按照顺序重新排列tableList
            Collections.sort(tableList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });
        } else {
            Log.d("ScaleView", "split: 没有拆分对象");
        }
    }

    @TargetApi(23)
    private void initView(boolean createLast) {

        // The offsets depend on lineWidth, so they are recomputed in changeLineWidth whenever the
        // border changes.
        this.offsetX = (int) DensityUtils.toPixel(context, lineWidth + 5);
        this.offsetY = (int) DensityUtils.toPixel(context, lineWidth + 60);

        // Default sizes come from the parent size before the DensityUtils conversion; e.g. a
        // parent 900 wide gives 300 per column, so three default columns span the parent width.
        this.defaultRowHeight = (int) DensityUtils.pxToUnit(context, parentHeight / 6);
        this.defaultColWidth = (int) DensityUtils.pxToUnit(context, parentWidth / 3);

        // Icon and hit-area size, converted through DensityUtils like the offsets.
        this.buttonSize = (int) DensityUtils.toPixel(context, 40);
        this.multipleBeans = new ArrayList<>();
        this.cellList = new ArrayList<>();

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(lineWidth);

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setAntiAlias(true);
        // An alpha of 254 out of 255 makes the fill nearly opaque. onDraw paints it before the
        // text, so the text stays on top.
        selectPaint.setColor(Color.argb(254, 145, 211, 249));

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        // Both icons come from the app's mipmap resources and are loaded once per view.
        if (rightIcon == null) {
            rightIcon = getContext().getResources().getDrawable(R.mipmap.edit_right);
        }

        if (bottomIcon == null) {
            bottomIcon = getContext().getResources().getDrawable(R.mipmap.edit_bottom);
        }

        // A new table gets a 3 by 3 grid from initData, which relies on tableRows and tableCols
        // still holding their initial 3. The origin is then read from getLeft and getTop in place
        // of initLeft and initTop, and three default sizes are appended to match the cells just
        // built.
        if (createLast) {
            initData();
            this.originX = getLeft();
            this.originY = getTop();
            for (int i = 0; i < 3; i++) {
                rowHeights.add(defaultRowHeight);
                colWidths.add(defaultColWidth);
            }
        } else {
            // For an existing table only cellList is rebuilt and the sizes give the row and column
            // counts. The given beans keep their stored positions until the next recompute.
            tableRows = rowHeights.size();
            tableCols = colWidths.size();
            setTableList(tableList);
        }
    }

    /**
     * 更新行数
     *
     * @param isAdd 是否是增加行
     */
    private void updateRowCount(boolean isAdd) {
        // Expects tableRows to have been changed already by changeRowCount. After an add, row is
        // the index of the new last row; after a delete, row + 1 is the index of the row being
        // removed. E.g. 3 rows with heights [200, 150, 100] grown to 4 give row 3, startY 450 and
        // a new row height of 100, copied from the last row.
        int col = getTableCol();
        int row = getTableRow() - 1;
        int startY = getAllRowSize();
        int rowHeight = getRowHeight(rowHeights.size() - 1);

        //区分操作
        if (isAdd) {
            // The new cells take the column widths in order, so startX runs 0, 300, 600 for three
            // columns of 300. The i == 0 branch gives the same 0 that startX already holds.
            int startX = 0;
            for (int i = 0; i < col; i++) {
                // Each new cell gets the same defaults as initData: empty content, size 50, left
                // and top alignment, no excel binding and no highlight.
                ScaleViewBean bean = new ScaleViewBean();
                bean.row = row;
                bean.col = i;
                bean.content = "";
                bean.fontSize = 50;
                bean.align = ALIGN_LEFT;
                bean.verticalAlign = VERTICAL_TOP;
                bean.isItalic = false;
                bean.isBold = false;
                bean.isUnderLine = false;
                bean.isDeleteLine = false;
                bean.isExcel = false;
                bean.excelPath = "";
                bean.excelDirection = true;
                bean.excelCol = -1;
                bean.excelRow = -1;
                bean.excelResetData = "";
                bean.excelResetCol = -1;
                bean.excelResetRow = -1;
                bean.excelSheet = -1;
                bean.excelSheetName = "";
                bean.isSelect = false;
                bean.isShow = true;
                bean.isMerge = false;
                bean.mergeList = null;

                if (i == 0) {
                    bean.startX = 0;
                } else {
                    bean.startX = startX;
                }
                bean.endX = bean.startX + colWidths.get(i);
                startX = startX + colWidths.get(i);

                bean.startY = startY;
                bean.endY = bean.startY + rowHeight;

                // Raw edges use the current origin, offsets and scroll, so the new cells can be
                // tapped before any other recompute runs.
                bean.rawStartX = originX + bean.startX + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = originX + bean.endX + offsetX - horizontalScroll.getScrollX();

                bean.rawStartY = originY + bean.startY + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = originY + bean.endY + offsetY - verticalScroll.getScrollY();
                // The same bean object goes into both lists, so later edits made through tableList
                // also show in cellList.
                tableList.add(bean);
                cellList.add(bean);
                Log.d("ScaleView", "updateRowNum: " + bean.toString());
            }
            rowHeights.add(rowHeight);

            //要按照顺序重新排列tableList
            Collections.sort(tableList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

        } else {
            // A delete removes only the unmerged cells of the old last row, from both lists.
            // changeRowCount refuses the delete when any position in that row is covered, so with
            // a merge there this branch is never reached.
            Iterator<ScaleViewBean> iterator = tableList.iterator();
            while (iterator.hasNext()) {
                ScaleViewBean bean = iterator.next();
                if (bean.row == row + 1 && !bean.isMerge) {
                    iterator.remove();
                }
            }
            Iterator<ScaleViewBean> iteratorOther = cellList.iterator();
            while (iteratorOther.hasNext()) {
                ScaleViewBean bean = iteratorOther.next();
                if (bean.row == row + 1 && !bean.isMerge) {
                    iteratorOther.remove();
                }
            }
            // The last height entry is dropped together with the row's cells, so the count of
            // entries matches the rows that remain.
            rowHeights.remove(rowHeights.size() - 1);
        }
    }

    /**
     * 更新列数
     *
     * @param isAdd 是否是增加列
     */
    private void updateColCount(boolean isAdd) {
        // Mirror of updateRowCount for columns: col is the new last column index after an add, and
        // col + 1 is the removed column after a delete. E.g. widths [300, 300, 300] grown to 4
        // columns give col 3, startX 900 and a width of 300 copied from the last column, so the
        // new cells span x 900..1200.
        int col = getTableCol() - 1;
        int row = getTableRow();
        int startX = getAllColSize();
        int colWidth = getColWidth(colWidths.size() - 1);

        if (isAdd) {
            // Each new cell takes its own row's height, so heights [200, 150] give cells spanning
            // y 0..200 and 200..350.
            int startY = 0;
            for (int i = 0; i < row; i++) {
                ScaleViewBean bean = new ScaleViewBean();
                bean.row = i;
                bean.col = col;
                bean.content = "";
                bean.fontSize = 50;
                bean.align = ALIGN_LEFT;
                bean.verticalAlign = VERTICAL_TOP;
                bean.isItalic = false;
                bean.isBold = false;
                bean.isUnderLine = false;
                bean.isDeleteLine = false;
                bean.isExcel = false;
                bean.excelPath = "";
                bean.excelDirection = true;
                bean.excelCol = -1;
                bean.excelRow = -1;
                bean.excelResetData = "";
                bean.excelResetCol = -1;
                bean.excelResetRow = -1;
                bean.excelSheet = -1;
                bean.excelSheetName = "";
                bean.isSelect = false;
                bean.isShow = true;
                bean.isMerge = false;
                bean.mergeList = null;

                bean.startX = startX;
                bean.endX = bean.startX + colWidth;

                if (i == 0) {
                    bean.startY = 0;
                } else {
                    bean.startY = startY;
                }
                bean.endY = bean.startY + rowHeights.get(i);
                startY = startY + rowHeights.get(i);

                // Raw edges are derived with the same formula as the row case, so the new column
                // can be hit at once.
                bean.rawStartX = originX + bean.startX + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = originX + bean.endX + offsetX - horizontalScroll.getScrollX();

                bean.rawStartY = originY + bean.startY + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = originY + bean.endY + offsetY - verticalScroll.getScrollY();
                tableList.add(bean);
                cellList.add(bean);
            }

            colWidths.add(colWidth);
            //要按照顺序重新排列tableList
            Collections.sort(tableList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

        } else {
            // As with rows, only unmerged cells of the removed column go. changeColCount blocks
            // the delete when that column holds covered positions.
            Iterator<ScaleViewBean> iterator = tableList.iterator();
            while (iterator.hasNext()) {
                ScaleViewBean bean = iterator.next();
                if (bean.col == col + 1 && !bean.isMerge) {
                    iterator.remove();
                }
            }
            Iterator<ScaleViewBean> iteratorOther = cellList.iterator();
            while (iteratorOther.hasNext()) {
                ScaleViewBean bean = iteratorOther.next();
                if (bean.col == col + 1 && !bean.isMerge) {
                    iteratorOther.remove();
                }
            }
            colWidths.remove(colWidths.size() - 1);
        }
    }

    /**
     * 获取列的总尺寸
     */
    private int getAllColSize() {
        // Total table width in table pixels, 0 for an empty list. updateLayout, onMeasure and
        // onDraw use it for the view size and the icon positions.
        int size = 0;
        for (Integer number : colWidths) {
            size = size + number;
        }
        return size;
    }

    /**
     * 获取行的总尺寸
     */
    private int getAllRowSize() {
        // Total table height in table pixels, 0 for an empty list. updateRowCount also uses it as
        // the top edge of a newly added row.
        int size = 0;
        for (Integer number : rowHeights) {
            size = size + number;
        }
        return size;
    }

    //清除其他的表格的选择状态
    private void clearOtherSelections() {
        // Runs on every press. Other tables in the same parent hide their icons, drop their
        // highlights and reset their selection, and any other child loses its background. This
        // table's own entry only hides its icons, and onTouchEvent shows them again right after.
        int count = parentLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof ScaleTableView) {
                if (view == this) {
                    ((ScaleTableView) view).setInsideScaleButton(false);
                } else {
                    ((ScaleTableView) view).setShowScaleButton(false);
                    ((ScaleTableView) view).clearSelection();
                }
            } else {
                // setBackgroundResource(0) removes the background of a child that is not a table.
                view.setBackgroundResource(0);
            }
        }
    }


    /**
     * 获取当前单元格的对齐方式
     *
     * @param row 行数
     * @param col 列数
     */
    public int getAlign(int row, int col) {
        // Returns the align of the first bean at the position, or -1 when none sits there, which
        // includes a covered position that is not a block's top-left.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                return bean.align;
            }
        }
        return -1;
    }


    /**
     * 初始化一开始新建的表格数据
     */
    public void initData() {
        // Builds a uniform grid from getDefaultRowHeight/getDefaultColWidth. Example: row height
        // 200 and column width 300 place cell (1, 2) at x 600..900 and y 200..400. tableList is
        // cleared, but cellList is only appended to.
        tableList.clear();

        int row = getTableRow();
        int col = getTableCol();
        int rowHeight = getDefaultRowHeight();
        int colWidth = getDefaultColWidth();

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                ScaleViewBean bean = new ScaleViewBean();
                bean.row = i;
                bean.col = j;
                bean.startX = j * colWidth;
                bean.endX = (j * colWidth + colWidth);
                bean.startY = i * rowHeight;
                bean.endY = (i * rowHeight + rowHeight);

                // Raw edges add origin and offset to the local edges and subtract the scroll. E.g.
                // originX 40, offsetX 15, no scroll and a cell at x 600..900 give raw x 655..955.
                bean.rawStartX = originX + j * colWidth + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = originX + j * colWidth + colWidth + offsetX - horizontalScroll.getScrollX();
                bean.rawStartY = originY + i * rowHeight + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = originY + i * rowHeight + rowHeight + offsetY - verticalScroll.getScrollY();

                bean.content = "";
                bean.fontSize = 50;
                bean.align = ALIGN_LEFT;
                bean.verticalAlign = VERTICAL_TOP;
                bean.isItalic = false;
                bean.isBold = false;
                bean.isUnderLine = false;
                bean.isDeleteLine = false;
                bean.isExcel = false;
                bean.excelPath = "";
                bean.excelDirection = true;
                bean.excelCol = -1;
                bean.excelRow = -1;
                bean.excelResetData = "";
                bean.excelResetCol = -1;
                bean.excelResetRow = -1;
                bean.excelSheet = -1;
                bean.excelSheetName = "";
                bean.isSelect = false;
                bean.isShow = true;
                bean.isMerge = false;
                bean.mergeList = null;

                tableList.add(bean);
                // The same bean object goes into tableList and cellList.
                cellList.add(bean);
                Log.d("ScaleView", "initData: " + bean.toString());
            }
        }
    }


    /**
     * 调整文字的大小
     *
     * @param row   当前选择的行
     * @param col   当前选择的列
     * @param value 调整的值
     */
    public void changeFontSize(int row, int col, int value) {
        // A row or column of -1, which clearSelection leaves in selectedCell, means no cell. The
        // method then returns without a redraw.
        if (row == -1 || col == -1) {
            return;
        }

        //如果是单选模式
        if (selectMode == SELECT_SINGLE) {
            // Single mode changes every bean at the given position. A merged block moves its own
            // size and each covered cell's size by value, e.g. 50 with +4 gives 54 for all of
            // them.
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.fontSize = bean.fontSize + value;
                    //如果是合并单元格 , 需要将合并单元格内的字体改变
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.fontSize = data.fontSize + value;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }
            //如果是多选模式，并且有选择
        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            // Multiple mode applies value once to the first bean at each picked position. A pick
            // at a covered position that is not a block's top-left matches nothing.
            for (int m = 0; m < multipleBeans.size(); m++) {
                MultipleBean multipleBean = multipleBeans.get(m);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.fontSize = bean.fontSize + value;
                        //如果是合并单元格 , 需要将合并单元格内的字体改变
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int j = 0; j < beanList.size(); j++) {
                                ScaleViewBean data = beanList.get(j);
                                data.fontSize = data.fontSize + value;
                                beanList.set(j, data);
                            }
                        }
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        // updateLayout lays the view out again and redraws it, so the new size shows.
        updateLayout();
    }

    /**
     * 设置当前单元格的内容
     *
     * @param row     选择的行
     * @param col     选择的列
     * @param content 内容
     */
    public void setCellContent(int row, int col, String content) {
        if (row == -1 || col == -1) {
            return;
        }
        // Unlike the style setters, a merged block keeps a single content string. Only the bean at
        // the position changes here, and covered cells keep the content they had.
        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.content = content;
                    tableList.set(i, bean);
                }
            }
        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.content = content;
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
    }

    /**
     * 设置表格为excel表格
     */
    public void bindExcel(int row, int col, ExcelModel excelModel) {
        // Copies the excel settings from excelModel into the chosen beans, following the same mode
        // rules as the other setters. It does not call updateLayout, so nothing is redrawn here.
        if (row == -1 || col == -1) {
            return;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.isExcel = true;
                    bean.excelPath = excelModel.getFileName();
                    bean.excelDirection = excelModel.isDirection();
                    bean.excelCol = excelModel.getCol();
                    bean.excelRow = excelModel.getRow();
                    //设置excel文件的第一个存储起来
                    bean.excelResetCol = excelModel.getReset_col();
                    bean.excelResetRow = excelModel.getReset_row();
                    bean.excelResetData = excelModel.getFirstData();
                    bean.excelSheet = excelModel.getSheet();

                    tableList.set(i, bean);
                }
            }
        } else if (selectMode == SELECT_MULTIPLE) {
            if (multipleBeans == null || multipleBeans.size() <= 0) {
                return;
            }

            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.isExcel = true;
                        bean.excelPath = excelModel.getFileName();
                        bean.excelDirection = excelModel.isDirection();
                        bean.excelCol = excelModel.getCol();
                        bean.excelRow = excelModel.getRow();
                        //设置excel文件的第一个存储起来
                        bean.excelResetCol = excelModel.getReset_col();
                        bean.excelResetRow = excelModel.getReset_row();
                        bean.excelResetData = excelModel.getFirstData();
                        bean.excelSheet = excelModel.getSheet();
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 要改变单元格的大小后要重新计算个个控件的位置
     */
    public void updateCellPositions(boolean refresh) {
        //遍历所有的控件
        int mergeCol = 0;
        int mergeRow = 0;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.isMerge) {
                List<ScaleViewBean> beanList = bean.mergeList;
                for (int j = 0; j < beanList.size(); j++) {
                    ScaleViewBean data = beanList.get(j);
                    int startX = 0;
                    int startY = 0;
                    // The first entry of mergeList sets the block's start and the last entry its
                    // end, so the list must hold the top-left cell first and the bottom-right cell
                    // last. E.g. entries (1,1)..(2,2) with widths [300, 200, 250] and heights
                    // [200, 150, 100] give start (300, 200), end x 300 + 450 = 750 and end y 200 +
                    // 250 = 450.
                    if (j == 0) {
                        mergeCol = data.col;
                        if (mergeCol == 0) {
                            bean.startX = 0;
                        } else {
                            for (int m = 0; m < mergeCol; m++) {
                                startX += colWidths.get(m);
                            }
                            bean.startX = startX;
                        }

                        mergeRow = data.row;
                        if (mergeRow == 0) {
                            bean.startY = 0;
                        } else {
                            for (int m = 0; m < mergeRow; m++) {
                                startY = startY + rowHeights.get(m);
                            }
                            bean.startY = startY;
                        }
                    } else if (j == beanList.size() - 1) {
                        int endX = 0;
                        for (int m = mergeCol; m <= data.col; m++) {
                            endX = endX + colWidths.get(m);
                        }
                        bean.endX = bean.startX + endX;

                        int endY = 0;
                        for (int m = mergeRow; m <= data.row; m++) {
                            endY = endY + rowHeights.get(m);
                        }
                        bean.endY = bean.startY + endY;
                    }
                }
                // The raw edges are derived only after both corners of the block are set.
                bean.rawStartY = bean.startY + originY + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = bean.endY + originY + offsetY - verticalScroll.getScrollY();
                bean.rawStartX = bean.startX + originX + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = bean.endX + originX + offsetX - horizontalScroll.getScrollX();
            } else {
                // A plain cell spans its own row and column. Row 0 starts at 0, and any later row
                // starts at the sum of the heights above it.
                int cellHeight = rowHeights.get(bean.row);
                if (bean.row != 0) {
                    int startY = 0;
                    for (int j = 0; j < bean.row; j++) {
                        startY = startY + rowHeights.get(j);
                    }
                    bean.startY = startY;
                } else {
                    bean.startY = 0;
                }

                int cellWidth = colWidths.get(bean.col);
                if (bean.col != 0) {
                    int startX = 0;
                    for (int j = 0; j < bean.col; j++) {
                        startX += colWidths.get(j);
                    }
                    bean.startX = startX;
                } else {
                    bean.startX = 0;
                }

                bean.endX = bean.startX + cellWidth;
                bean.endY = bean.startY + cellHeight;

                bean.rawStartX = originX + bean.startX + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = originX + bean.endX + offsetX - horizontalScroll.getScrollX();
                bean.rawStartY = originY + bean.startY + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = originY + bean.endY + offsetY - verticalScroll.getScrollY();
            }
            tableList.set(i, bean);
        }

        // Pass refresh as false when the caller lays the view out itself. With true, updateLayout
        // moves the view to the current origin, which is how a drag becomes visible.
        if (refresh) {
            //刷新布局
            updateLayout();
        }
    }

    public void mergeSameColumn(MultipleBean... children) {
        // topLeft and bottomRight come from getEdgeMultipleBean, and syncMultipleBeans has
        // refreshed their rectangles. Only these two picks and the positions between them in
        // topLeft's column decide the merge; other picks are ignored.
        MultipleBean topLeft = children[0];
        MultipleBean bottomRight = children[1];
        boolean canMerge = true;
        int selectNumber = 0;

        //如果只有两个单元格的话不用进行判断直接合并
        if (tableList.size() == 2) {
            canMerge = true;
        } else {
            // Both lists are sorted row-major, so the scan below meets the column from top to
            // bottom.
            Collections.sort(cellList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

            Collections.sort(tableList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

            // The scan walks every grid position in cellList that lies in the column between the
            // two rows. The two ends are counted without checks. Each middle position must span
            // exactly topLeft's x extent, or, when covered, the block that holds it must. Any
            // mismatch zeroes the count, clears canMerge and leaves both loops through the goout
            // label.
            goout:
            for (int i = 0; i < cellList.size(); i++) {
                ScaleViewBean bean = cellList.get(i);
                if (bean.col == topLeft.col && bean.row >= topLeft.row && bean.row <= bottomRight.row) {
                    if (bean.row == topLeft.row) {
                        selectNumber += 1;
                    } else if (bean.row == bottomRight.row) {
                        selectNumber += 1;
                    } else {
                        selectNumber += 1;
                        //如果是合并了的,要将每一个都考虑到
                        if (bean.isMerge) {
                            boolean isMismatch = false;
                            // The enclosing block is found by searching each merged bean's covered
                            // cells for this row and column. isMismatch stops the search at the
                            // first block whose x extent differs.
                            for (int j = 0; j < tableList.size(); j++) {
                                if (!isMismatch) {
                                    ScaleViewBean merged = tableList.get(j);
                                    if (merged.isMerge) {
                                        List<ScaleViewBean> mergedCells = merged.mergeList;
                                        for (int k = 0; k < mergedCells.size(); k++) {
                                            ScaleViewBean subCell = mergedCells.get(k);
                                            if (subCell.row == bean.row && subCell.col == bean.col) {
                                                //宽度必须和第一个选择的数据相同
                                                Log.d("ScaleView", "mergeSameCol: 行列相同，进来此处" + merged.toString());
                                                Log.d("ScaleView", "mergeSameCol: 第一个点击的数据："+topLeft.toString());
                                                if (merged.startX != topLeft.startX || merged.endX != topLeft.endX) {
                                                    Log.d("ScaleView", "mergeSameCol: 符合条件进这里");
                                                    isMismatch = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d("ScaleView", "mergeSameCol: 是否符合条件" + !isMismatch);
                            if (isMismatch) {
                                selectNumber = 0;
                                canMerge = false;
                                break goout;
                            }
                        } else {
                            if (bean.startX != topLeft.startX || bean.endX != topLeft.endX) {
                                Log.d("ScaleView", "mergeSameCol: data : " + bean.toString());
                                Log.d("ScaleView", "mergeSameCol: first : " + topLeft.toString());
                                selectNumber = 0;
                                canMerge = false;
                                break goout;
                            }
                        }
                    }
                }
            }
        }

        Log.d("ScaleView", "mergeSameCol: row num = " + selectNumber);

        // A count of two means the range held only its two ends, so there was no middle position
        // to check.
        if (selectNumber == 2) {
            canMerge = true;
        }

        if (canMerge) {
            //将选择的控件移除，并组合成合并对象
            int col = topLeft.col;
            StringBuffer buffer = new StringBuffer();
            List<ScaleViewBean> beanList = new ArrayList<>();
            // Beans keyed in the column range are removed from tableList. A plain bean joins the
            // new block as itself, a merged block hands over its covered cells, and non-empty
            // contents are joined in list order, e.g. "A", "" and "C" give "AC".
            Iterator<ScaleViewBean> iterator = tableList.iterator();
            while (iterator.hasNext()) {
                ScaleViewBean bean = iterator.next();
                if (col == bean.col && bean.row >= topLeft.row && bean.row <= bottomRight.row) {
                    if (bean.isMerge) {
                        for (ScaleViewBean subCell : bean.mergeList) {
                            beanList.add(subCell);
                        }
                    } else {
                        beanList.add(bean);
                    }
                    if (!bean.content.isEmpty()) {
                        buffer.append(bean.content);
                    }
                    iterator.remove();
                }
            }

            //设置为已合并
            for (int m = 0; m < cellList.size(); m++) {
                // cellList keeps its entries and only flags them, so later checks see these
                // positions as covered.
                ScaleViewBean bean = cellList.get(m);
                if (col == bean.col && bean.row >= topLeft.row && bean.row <= bottomRight.row) {
                    bean.isMerge = true;
                    cellList.set(m, bean);
                }
            }

            // The covered cells are sorted row-major so that updateCellPositions can read the
            // block's corners from the first and last entries.
            Collections.sort(beanList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

            // The new block takes topLeft's row and column as its key and the two picks' corners
            // as its rectangle. It starts with default styles; the covered cells keep their own
            // styles.
            ScaleViewBean mergeBean = new ScaleViewBean();
            mergeBean.row = topLeft.row;
            mergeBean.col = topLeft.col;
            mergeBean.startX = topLeft.startX;
            mergeBean.startY = topLeft.startY;
            mergeBean.endX = bottomRight.endX;
            mergeBean.endY = bottomRight.endY;
            mergeBean.rawStartX = originX + topLeft.startX + offsetX - horizontalScroll.getScrollX();
            mergeBean.rawStartY = originY + topLeft.startY + offsetY - verticalScroll.getScrollY();
            mergeBean.rawEndX = originX + bottomRight.endX + offsetX - horizontalScroll.getScrollX();
            mergeBean.rawEndY = originY + bottomRight.endY + offsetY - verticalScroll.getScrollY();
            mergeBean.mergeList = beanList;
            mergeBean.isMerge = true;
            mergeBean.isSelect = false;
            mergeBean.isShow = true;
            mergeBean.content = buffer.toString();
            mergeBean.align = ALIGN_LEFT;
            mergeBean.verticalAlign = VERTICAL_TOP;
            mergeBean.fontSize = 50;
            mergeBean.isItalic = false;
            mergeBean.isBold = false;
            mergeBean.isUnderLine = false;
            mergeBean.isDeleteLine = false;
            mergeBean.isExcel = false;
            mergeBean.excelPath = "";
            mergeBean.excelDirection = true;
            mergeBean.excelCol = -1;
            mergeBean.excelRow = -1;
            mergeBean.excelResetData = "";
            mergeBean.excelResetCol = -1;
            mergeBean.excelResetRow = -1;
            mergeBean.excelSheet = -1;
            mergeBean.excelSheetName = "";

            //将新生成的对象添加到列表中
            tableList.add(mergeBean);

            //重新排序，并清空多选数据
            sortCells();
            multipleBeans.clear();

            // updateCellPositions(true) recomputes every rectangle from the size lists, replacing
            // the corners copied from the picks.
            updateCellPositions(true);
            updateLayout();
        } else {
            // A refused merge changes nothing and only shows a short message.
            Toast.makeText(context, context.getString(R.string.str_it_can_not_merge), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 修改行数
     *
     * @param value 调整的值
     */
    public boolean changeRowCount(int value) {
        // value > 0 adds a row and value < 0 removes the last one; a single-row table refuses
        // removal and returns false. E.g. 3 rows with value -1 set tableRows to 2 before
        // updateRowCount removes the cells of row 2.
        boolean canDeleteRow = true;
        if ((value < 0) && (tableRows == 1)) {
            return false;
        } else {
            //判断最后一行是否存在合并单元格，存在时不能删除
            for (int i = 0; i < cellList.size(); i++) {
                ScaleViewBean bean = cellList.get(i);
                if (bean.isMerge && bean.row == (tableRows - 1)) {
                    canDeleteRow = false;
                    break;
                }
            }

            //如果大于0直接增加行
            if (value > 0) {
                // tableRows changes before updateRowCount runs, because updateRowCount derives the
                // row index from it.
                tableRows = tableRows + value;
                updateRowCount(true);
            } else {
                //小于0先判断能否删除行
                if (canDeleteRow) {
                    tableRows = tableRows + value;
                    updateRowCount(false);
                }
            }

            //刷新布局
            updateLayout();
            return canDeleteRow;
        }
    }

    /**
     * 获取当前单元格的行高
     */
    public int getRowHeight(int row) {
        // -1 gives 0, which updateRowCount relies on when rowHeights is empty and size() - 1 is
        // -1. Any other index outside the list makes List.get throw.
        if (row == -1) {
            return 0;
        } else {
            return rowHeights.get(row);
        }
    }

    /**
     * 获取当前单元格的垂直对齐方式
     *
     * @param row 行数
     * @param col 列数
     */
    public int getVerticalAlign(int row, int col) {
        // Returns the vertical alignment of the first bean at the position, or -1 when none sits
        // there, as getAlign does.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                return bean.verticalAlign;
            }
        }
        return -1;
    }

    /**
     * 获取多选模式下的边缘单元格
     *
     * @param isTop 是否获取最上角的单元格
     */
    public MultipleBean getEdgeMultipleBean(boolean isTop) {
        //排序
        Collections.sort(multipleBeans, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCells((MultipleBean) o1, (MultipleBean) o2);
            }

            private int compareCells(MultipleBean cell1, MultipleBean cell2) {
                int result = cell1.row - cell2.row;
                if (result == 0) {
                    return cell1.col - cell2.col;
                }
                return result;
            }
        });
        // The sort reorders multipleBeans itself, row first and then column. true gives the pick
        // with the smallest row (leftmost on ties) and false the one with the largest row
        // (rightmost on ties); an empty list throws. E.g. picks (1,0), (0,2) and (1,1) sort to
        // (0,2), (1,0), (1,1).
        if (isTop) {
            return multipleBeans.get(0);
        } else {
            return multipleBeans.get(multipleBeans.size() - 1);
        }
    }

    public void updateLayout() {
        // Places the view at originX, originY with the same size onMeasure computes, so it moves
        // and resizes without waiting for a layout pass, then asks for a redraw. E.g. total width
        // 900, originX 40, buttonSize 120 and line width 10 give a right edge of 1010. The
        // position lasts only until the parent lays out again, which is why ACTION_UP also writes
        // it into the layout params.
        int width = getLineWidth();
        int measureX = getAllColSize() + originX + (buttonSize / 2) + width;
        int measureY = getAllRowSize() + originY + (buttonSize / 2) + width;
        layout(originX, originY, measureX, measureY);
        postInvalidate();
    }

    /**
     * 设置文字的对齐方式
     *
     * @param row 当前选择的行
     * @param col 当前选择的列
     * @param align 对齐方式
     */
    public void setAlign(int row, int col, int align) {
        // Same selection rules as changeFontSize. Single mode sets every bean at the position,
        // multiple mode sets the first bean at each pick, and a merged block passes the alignment
        // on to its covered cells.
        if (row == -1 || col == -1) {
            return;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.align = align;
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.align = align;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }
        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.align = align;
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int m = 0; m < beanList.size(); m++) {
                                ScaleViewBean data = beanList.get(m);
                                data.align = align;
                                beanList.set(m, data);
                            }
                        }

                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
    }

    /**
     * 设置当前单元格的实际内容
     *
     * @param row     选择的行
     * @param col     选择的列
     * @param content 内容
     */
    public void setCellText(int row, int col, String content) {
        if (row == -1 || col == -1) {
            return;
        }
        // Sets the first bean at the position whatever the selection mode, whereas setCellContent
        // writes to every pick in multiple mode.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                bean.content = content;
                tableList.set(i, bean);
                break;
            }
        }

        updateLayout();
    }

    public void mergeSameRow(MultipleBean... children) {
        // Mirror of mergeSameColumn along a row. Middle positions must span exactly topLeft's y
        // extent, and contents are joined from left to right.
        MultipleBean topLeft = children[0];
        MultipleBean bottomRight = children[1];

        Log.d("ScaleView", "mergeSameRow: " + topLeft.toString());
        Log.d("ScaleView", "mergeSameRow: " + bottomRight.toString());

        boolean canMerge = true;
        int selectSum = 0;

        //如果只有两个单元格的话不用进行判断直接合并
        if (tableList.size() == 2) {
            canMerge = true;
        } else {
            Collections.sort(cellList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

            Collections.sort(tableList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

            // For each middle position in topLeft's row, a plain cell must match topLeft's startY
            // and endY, and a covered position must have its block match them. Otherwise the count
            // drops to 0 and the labelled loop ends.
            goout:
            for (int i = 0; i < cellList.size(); i++) {
                ScaleViewBean bean = cellList.get(i);
                if (bean.row == topLeft.row && bean.col >= topLeft.col && bean.col <= bottomRight.col) {
                    if (bean.col == topLeft.col) {
                        selectSum += 1;
                    } else if (bean.col == bottomRight.col) {
                        selectSum += 1;
                    } else {
                        selectSum += 1;
                        //如果是合并了的,要将每一个都考虑到
                        if (bean.isMerge) {
                            boolean isMismatch = false;
                            for (int k = 0; k < tableList.size(); k++) {
                                if (!isMismatch) {
                                    ScaleViewBean merged = tableList.get(k);
                                    if (merged.isMerge) {
                                        List<ScaleViewBean> mergedCells = merged.mergeList;
                                        for (int j = 0; j < mergedCells.size(); j++) {
                                            ScaleViewBean subCell = mergedCells.get(j);
                                            if (subCell.row == bean.row && subCell.col == bean.col) {
                                                //高度必须和第一个选择的数据相同
                                                Log.d("ScaleView", "mergeSameCol: 行列相同，进来此处" + merged.toString());
                                                Log.d("ScaleView", "mergeSameCol: 第一个点击的数据："+topLeft.toString());
                                                if (merged.startY != topLeft.startY || merged.endY != topLeft.endY) {
                                                    Log.d("ScaleView", "mergeSameCol: 符合条件进这里");
                                                    isMismatch = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d("ScaleView", "mergeSameCol: 是否符合条件" + !isMismatch);
                            if (isMismatch) {
                                selectSum = 0;
                                canMerge = false;
                                break goout;
                            }
                        } else {
                            if (bean.startY != topLeft.startY || bean.endY != topLeft.endY) {
                                Log.d("ScaleView", "mergeSameRow: " + bean.toString());
                                selectSum = 0;
                                canMerge = false;
                                break goout;
                            }
                        }
                    }
                }
            }
        }

        if (selectSum == 2) {
            canMerge = true;
        }

        if (canMerge) {
            //将选择的控件移除，并组合成合并对象
            int row = topLeft.row;
            StringBuffer buffer = new StringBuffer();
            List<ScaleViewBean> beanList = new ArrayList<>();
            // Columns topLeft.col through bottomRight.col of topLeft's row are taken out of
            // tableList, and a block keyed there hands over its covered cells.
            Iterator<ScaleViewBean> iterator = tableList.iterator();
            while (iterator.hasNext()) {
                ScaleViewBean bean = iterator.next();
                if (row == bean.row && bean.col >= topLeft.col && bean.col <= bottomRight.col) {
                    if (bean.isMerge) {
                        for (ScaleViewBean subCell : bean.mergeList) {
                            beanList.add(subCell);
                        }
                    } else {
                        beanList.add(bean);
                    }
                    if (!bean.content.isEmpty()) {
                        buffer.append(bean.content);
                    }
                    iterator.remove();
                }
            }

            for (int m = 0; m < cellList.size(); m++) {
                ScaleViewBean bean = cellList.get(m);
                if (topLeft.row == bean.row && bean.col >= topLeft.col && bean.col <= bottomRight.col) {
                    bean.isMerge = true;
                    cellList.set(m, bean);
                }
            }

            Collections.sort(beanList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                }

                private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                    int result = cell1.row - cell2.row;
                    if (result == 0) {
                        return cell1.col - cell2.col;
                    }
                    return result;
                }
            });

            // Built like the column merge: keyed at topLeft, with the rectangle taken from the two
            // picks' corners and default styles.
            ScaleViewBean mergeBean = new ScaleViewBean();
            mergeBean.row = topLeft.row;
            mergeBean.col = topLeft.col;
            mergeBean.startX = topLeft.startX;
            mergeBean.startY = topLeft.startY;
            mergeBean.endX = bottomRight.endX;
            mergeBean.endY = bottomRight.endY;
            mergeBean.rawStartX = originX + topLeft.startX + offsetX - horizontalScroll.getScrollX();
            mergeBean.rawStartY = originY + topLeft.startY + offsetY - verticalScroll.getScrollY();
            mergeBean.rawEndX = originX + bottomRight.endX + offsetX - horizontalScroll.getScrollX();
            mergeBean.rawEndY = originY + bottomRight.endY + offsetY - verticalScroll.getScrollY();
            mergeBean.mergeList = beanList;
            mergeBean.isMerge = true;
            mergeBean.isSelect = false;
            mergeBean.isShow = true;
            mergeBean.content = buffer.toString();
            mergeBean.align = ALIGN_LEFT;
            mergeBean.verticalAlign = VERTICAL_TOP;
            mergeBean.fontSize = 50;
            mergeBean.isItalic = false;
            mergeBean.isBold = false;
            mergeBean.isUnderLine = false;
            mergeBean.isDeleteLine = false;
            mergeBean.isExcel = false;
            mergeBean.excelPath = "";
            mergeBean.excelDirection = true;
            mergeBean.excelCol = -1;
            mergeBean.excelRow = -1;
            mergeBean.excelResetData = "";
            mergeBean.excelResetCol = -1;
            mergeBean.excelResetRow = -1;
            mergeBean.excelSheet = -1;
            mergeBean.excelSheetName = "";
            //将新生成的对象添加到列表中
            tableList.add(mergeBean);

            //重新排序，并清空多选数据
            sortCells();
            // As in the column merge, the block is sorted into place, the picks are dropped, and
            // every rectangle is then recomputed.
            multipleBeans.clear();

            updateCellPositions(true);
            updateLayout();
        } else {
            Toast.makeText(context, context.getString(R.string.str_it_can_not_merge), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取当前的文字尺寸
     */
    public int getFontSize(int row, int col) {
        // Returns the font size of the first bean at the position, or -1 when none sits there.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                return bean.fontSize;
            }
        }
        return -1;
    }

    /**
     * 设置当前单元格的垂直对齐方式
     *
     * @param row           当前选择的行
     * @param col           当前选择的列
     * @param verticalAlign 对齐方式
     */
    public void setVerticalAlign(int row, int col, int verticalAlign) {
        // Follows the same mode rules as setAlign, and a merged block passes the value on to its
        // covered cells.
        if (row == -1 || col == -1) {
            return;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.verticalAlign = verticalAlign;
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.verticalAlign = verticalAlign;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }

        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.verticalAlign = verticalAlign;
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int m = 0; m < beanList.size(); m++) {
                                ScaleViewBean data = beanList.get(m);
                                data.verticalAlign = verticalAlign;
                                beanList.set(m, data);
                            }
                        }

                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
    }

    /**
     * 合并非同行同列的单元格
     */
    public void mergeNoSameRowCol(MultipleBean... children) {
        // Merges the rectangle from the top-left selection to the bottom-right one.
        MultipleBean topLeft = children[0];
        MultipleBean bottomRight = children[1];
        boolean canMerge = true;
        StringBuffer buffer = new StringBuffer();
        Log.d("ScaleView", "mergeNoSameRowCol: " + topLeft.toString());
        Log.d("ScaleView", "mergeNoSameRowCol: " + bottomRight.toString());
        // After the sort in getEdgeMultipleBean, bottomRight is the last pick by row, not
        // necessarily the rightmost one. If any pick lies in a column to its right, no rectangle
        // can be formed. E.g. picks (0,2) and (1,0) give bottomRight (1,0), whose column 0 is less
        // than 2. This refusal returns without a message.
        for (int i = 0; i < multipleBeans.size(); i++) {
            MultipleBean bean = multipleBeans.get(i);
            //如果链接符的列坐标比任何已存在的坐标小都不合理
            if (bottomRight.col < bean.col) {
                canMerge = false;
                break;
            }
        }

        if (canMerge) {
            // The rectangle must also span more than one column.
            if (bottomRight.col > topLeft.col) {
                Log.d("ScaleView", "mergeNoSameRowCol: 可以合并");

                Collections.sort(cellList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                    }

                    private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                        int result = cell1.row - cell2.row;
                        if (result == 0) {
                            return cell1.col - cell2.col;
                        }
                        return result;
                    }

                });

                Collections.sort(tableList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
                    }

                    private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                        int result = cell1.row - cell2.row;
                        if (result == 0) {
                            return cell1.col - cell2.col;
                        }
                        return result;
                    }

                });

                // Every grid position inside the rectangle is checked. Plain cells always pass,
                // and a covered position passes only if the block holding it lies strictly inside
                // the rectangle's corners on all four sides.
                goout:
                for (int i = 0; i < cellList.size(); i++) {
                    ScaleViewBean bean = cellList.get(i);
                    if ((bean.row >= topLeft.row && bean.row <= bottomRight.row) && (bean.col >= topLeft.col && bean.col <= bottomRight.col)) {
                        if (bean.isMerge) {
                            boolean isVerify = false;
                            for (int j = 0; j < tableList.size(); j++) {
                                if (!isVerify) {
                                    ScaleViewBean merged = tableList.get(j);
                                    if (merged.isMerge) {
                                        List<ScaleViewBean> mergedCells = merged.mergeList;
                                        for (int k = 0; k < mergedCells.size(); k++) {
                                            ScaleViewBean subCell = mergedCells.get(k);
                                            if (subCell.row == bean.row && subCell.col == bean.col) {
                                                //已合并的单元格必须处于选择范围之内
                                                if (merged.startX > topLeft.startX && merged.endX < bottomRight.endX) {
                                                    if (merged.startY > topLeft.startY && merged.endY < bottomRight.endY) {
                                                        Log.d("ScaleView", "mergeNoSameRowCol: " + merged.toString());
                                                        Log.d("ScaleView", "mergeNoSameRowCol: " + topLeft.toString());
                                                        Log.d("ScaleView", "mergeNoSameRowCol: " + bottomRight.toString());
                                                        Log.d("ScaleView", "mergeNoSameRowCol: 符合条件进这里");
                                                        isVerify = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d("ScaleView", "mergeNoSameRowCol: 是否符合条件" + isVerify);
                            if (!isVerify) {
                                canMerge = false;
                                break goout;
                            }
                        }
                    }
                }
            } else {
                canMerge = false;
                Log.d("ScaleView", "mergeNoSameRowCol: 不可合并");
            }

            // A refusal here shows the message; the earlier column check never reaches this point.
            if (!canMerge) {
                Toast.makeText(context, context.getString(R.string.str_it_can_not_merge), Toast.LENGTH_SHORT).show();
            }
        }

        if (!canMerge) {
            return;
        }

        //将选择的控件移除，并组合成合并对象
        List<ScaleViewBean> beanList = new ArrayList<>();
        // Every bean keyed inside the rectangle is removed, and blocks hand over their covered
        // cells. All contents, empty ones included, are appended in list order, e.g. "A" and "B"
        // above "C" and "D" give "ABCD".
        Iterator<ScaleViewBean> iterator = tableList.iterator();
        while (iterator.hasNext()) {
            ScaleViewBean bean = iterator.next();
            if ((bean.row >= topLeft.row && bean.row <= bottomRight.row) && (bean.col >= topLeft.col && bean.col <= bottomRight.col)) {
                if (bean.isMerge) {
                    for (ScaleViewBean subCell : bean.mergeList) {
                        beanList.add(subCell);
                    }
                } else {
                    beanList.add(bean);
                }
                buffer.append(bean.content);
                iterator.remove();
            }
        }

        //设置为已合并
        for (int m = 0; m < cellList.size(); m++) {
            ScaleViewBean bean = cellList.get(m);
            if ((bean.row >= topLeft.row && bean.row <= bottomRight.row) && (bean.col >= topLeft.col && bean.col <= bottomRight.col)) {
                bean.isMerge = true;
                cellList.set(m, bean);
            }
        }

        Log.d("ScaleView", "mergeNoSameRowCol: buffer = " + buffer.toString());
        // The block's key and corners come from the two picks, and its styles start from the
        // defaults.
        ScaleViewBean mergeBean = new ScaleViewBean();
        mergeBean.row = topLeft.row;
        mergeBean.col = topLeft.col;

        mergeBean.startX = topLeft.startX;
        mergeBean.startY = topLeft.startY;

        mergeBean.endX = bottomRight.endX;
        mergeBean.endY = bottomRight.endY;

        mergeBean.rawStartX = (originX + topLeft.startX + offsetX) - horizontalScroll.getScrollX();
        mergeBean.rawStartY = (originY + topLeft.startY + offsetY) - verticalScroll.getScrollY();
        mergeBean.rawEndX = (originX + bottomRight.endX + offsetX) - horizontalScroll.getScrollX();
        mergeBean.rawEndY = (originY + bottomRight.endY + offsetY) - verticalScroll.getScrollY();

        mergeBean.mergeList = beanList;
        mergeBean.isMerge = true;
        mergeBean.isSelect = false;
        mergeBean.isShow = true;
        mergeBean.content = buffer.toString();
        mergeBean.align = ALIGN_LEFT;
        mergeBean.verticalAlign = VERTICAL_TOP;
        mergeBean.fontSize = 50;
        mergeBean.isItalic = false;
        mergeBean.isBold = false;
        mergeBean.isUnderLine = false;
        mergeBean.isDeleteLine = false;
        mergeBean.isExcel = false;
        mergeBean.excelPath = "";
        mergeBean.excelDirection = true;
        mergeBean.excelCol = -1;
        mergeBean.excelRow = -1;
        mergeBean.excelResetData = "";
        mergeBean.excelResetCol = -1;
        mergeBean.excelResetRow = -1;
        mergeBean.excelSheet = -1;
        mergeBean.excelSheetName = "";
        //将新生成的对象添加到列表中
        tableList.add(mergeBean);

        //重新排序，并清空多选数据
        sortCells();
        multipleBeans.clear();

        // updateCellPositions recomputes every rectangle from the size lists and the block's
        // covered cells.
        updateCellPositions(true);
        updateLayout();
    }

    /**
     * 获取是否显示缩放按钮
     */
    public boolean isShowScaleButton() {
        return showScaleButton;
    }

    /**
     * 修改列宽
     *
     * @param value 调整的值
     */
    public boolean resizeColumns(int value) {
        // Adds value to every column. A shrink is refused once the total width is at or below
        // DensityUtils.pxToUnit(context, 600), and false is returned then. E.g. three columns with
        // value 30 widen the table by 90.
        boolean canResize = true;

        if ((value < 0) && (getAllColSize() <= (int) DensityUtils.pxToUnit(context, 600))) {
            canResize = false;
        } else {
            // adjustColWidth with -1 changes only the widths, so the rectangles and the view size
            // are refreshed here.
            adjustColWidth(-1, value);
            updateCellPositions(true);
            updateLayout();
        }

        return canResize;
    }

    /**
     * 清除选择框
     */
    public void clearSelection() {
        // -1 makes the row and column setters return early. The beans' highlight flags are left as
        // they are; setShowScaleButton(false) clears those.
        selectedCell[0] = -1;
        selectedCell[1] = -1;
        multipleBeans.clear();
    }

    /**
     * 被动的设置excel的raw去处理数字在界面的显示
     */
    public void setExcelRowFast(int row, int col, int currentRow) {
        // Sets excelRow on the first bean at the position, without a redraw; updateExcelRow does
        // the same for every matching bean.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                bean.excelRow = currentRow;
                tableList.set(i, bean);
                break;
            }
        }
    }


    /**
     * 修改行高
     *
     * @param value 调整的值
     */
    public boolean resizeRows(int value) {
        // Same as resizeColumns but for rows, with a floor of DensityUtils.pxToUnit(context, 400)
        // on the total height.
        boolean canResize = true;

        if ((value < 0) && (getAllRowSize() <= (int) DensityUtils.pxToUnit(context, 400))) {
            canResize = false;
        } else {
            adjustRowHeight(-1, value);
            updateCellPositions(true);
            updateLayout();
        }

        return canResize;
    }


    /**
     * 获取当前单元格的加黑属性
     */
    public boolean isBoldAt(int row, int col) {
        // Returns false when no bean sits at the position.
        boolean bold = false;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                bold = bean.isBold;
                break;
            }
        }

        return bold;
    }

    //列宽调整后，重新计算各个单元格的位置
    public void recalcColumnPositions() {
        // Recomputes only the x edges after a width change, leaving each bean's y edges as they
        // were, and copies every rectangle into cellList. adjustColWidth calls it after changing
        // one column or the picked columns.
        int startX;
        int cellWidth;

        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (!bean.isMerge) {
                cellWidth = colWidths.get(bean.col);
                if (bean.col != 0) {
                    startX = 0;
                    for (int j = 0; j < bean.col; j++) {
                        startX += colWidths.get(j);
                    }
                    bean.startX = startX;
                } else {
                    bean.startX = 0;
                }

                bean.endX = bean.startX + cellWidth;
                bean.rawStartX = bean.startX + originX + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = bean.endX + originX + offsetX - horizontalScroll.getScrollX();

                //更新cellList
                for (int j = 0; j < cellList.size(); j++) {
                    ScaleViewBean data = cellList.get(j);
                    if (data.row == bean.row && data.col == bean.col) {
                        data.startX = bean.startX;
                        data.endX = bean.endX;

                        data.startY = bean.startY;
                        data.endY = bean.endY;

                        cellList.set(j, data);
                        break;
                    }
                }
            } else {
                // For a merged block, the first covered cell gives the left column and the last
                // one the right column, e.g. columns 1..2 with widths [300, 200, 250] give x
                // 300..750.
                int cellMergeLeft = 0;
                List<ScaleViewBean> beanList = bean.mergeList;
                for (int j = 0; j < beanList.size(); j++) {
                    ScaleViewBean data = beanList.get(j);
                    if (j == 0) {
                        cellMergeLeft = data.col;
                        if (cellMergeLeft == 0) {
                            bean.startX = 0;
                        } else {
                            startX = 0;
                            for (int m = 0; m < cellMergeLeft; m++) {
                                startX += colWidths.get(m);
                            }
                            bean.startX = startX;
                        }
                    } else if (j == beanList.size() - 1) {
                        int endX = 0;
                        for (int m = cellMergeLeft; m <= data.col; m++) {
                            endX = endX + colWidths.get(m);
                        }
                        bean.endX = bean.startX + endX;
                    }

                    //更新cellList
                    for (int m = 0; m < cellList.size(); m++) {
                        ScaleViewBean mergeData = cellList.get(m);
                        if (mergeData.row == data.row && mergeData.col == data.col) {
                            mergeData.startX = bean.startX;
                            mergeData.endX = bean.endX;

                            mergeData.startY = bean.startY;
                            mergeData.endY = bean.endY;

                            cellList.set(m, mergeData);
                            break;
                        }
                    }
                }
                bean.rawStartX = bean.startX + originX + offsetX - horizontalScroll.getScrollX();
                bean.rawEndX = bean.endX + originX + offsetX - horizontalScroll.getScrollX();
            }

            //更新数据
            tableList.set(i, bean);
        }
    }

    /**
     * 设置所有匹配单元格的excel行
     */
    public void updateExcelRow(int row, int col, int currentRow) {
        // Sets excelRow on every bean at the position, without a redraw.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                bean.excelRow = currentRow;
                tableList.set(i, bean);
            }
        }
    }

    /**
     * 设置所有匹配单元格的excel列
     */
    public void updateExcelCol(int row, int col, int currentCol) {
        // Sets excelCol on every bean at the position, without a redraw.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                bean.excelCol = currentCol;
                tableList.set(i, bean);
            }
        }
    }

    /**
     * 修改列数
     *
     * @param value 调整的值
     */
    public boolean changeColCount(int value) {
        // Mirror of changeRowCount for columns. A single-column table refuses removal, and a
        // covered position in the last column blocks it.
        boolean canDeleteCol = true;
        if ((value < 0) && (tableCols == 1)) {
            return false;
        } else {
            //判断最后一列是否存在合并单元格，存在时不能删除
            for (int i = 0; i < cellList.size(); i++) {
                ScaleViewBean bean = cellList.get(i);
                if (bean.isMerge && bean.col == (tableCols - 1)) {
                    canDeleteCol = false;
                    break;
                }
            }

            //如果大于0直接增加列
            if (value > 0) {
                // tableCols changes first because updateColCount derives the column index from it.
                tableCols = tableCols + value;
                updateColCount(true);
            } else {
                //小于0先判断能否删除列
                if (canDeleteCol) {
                    tableCols = tableCols + value;
                    updateColCount(false);
                }
            }

            //刷新布局
            updateLayout();
            return canDeleteCol;
        }
    }

    /**
     * 获取当前单元格的斜体属性
     */
    public boolean isItalicAt(int row, int col) {
        // Returns false when no bean sits at the position.
        boolean italic = false;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                italic = bean.isItalic;
                break;
            }
        }

        return italic;
    }


    /**
     * 获取当前单元格的列宽
     */
    public int getColWidth(int col) {
        // -1 gives 0, so updateColCount also works on an empty width list. Any other index outside
        // the list makes List.get throw.
        if (col == -1) {
            return 0;
        } else {
            return colWidths.get(col);
        }
    }

    //行高调整后，重新计算各个单元格的位置
    public void recalcRowPositions() {
        // Vertical counterpart of recalcColumnPositions. Only the y edges are recomputed, and
        // adjustRowHeight calls it after changing one row or the picked rows. E.g. rows 1..2 of a
        // block with heights [200, 150, 100] give y 200..450.
        int startY;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (!bean.isMerge) {
                int cellHeight = rowHeights.get(bean.row);
                if (bean.row != 0) {
                    startY = 0;
                    for (int j = 0; j < bean.row; j++) {
                        startY = startY + rowHeights.get(j);
                    }
                    bean.startY = startY;
                } else {
                    bean.startY = 0;
                }

                bean.endY = bean.startY + cellHeight;

                bean.rawStartY = bean.startY + originY + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = bean.endY + originY + offsetY - verticalScroll.getScrollY();

                //更新cellList
                for (int j = 0; j < cellList.size(); j++) {
                    ScaleViewBean data = cellList.get(j);
                    if (data.row == bean.row && data.col == bean.col) {
                        data.startX = bean.startX;
                        data.endX = bean.endX;

                        data.startY = bean.startY;
                        data.endY = bean.endY;
                        cellList.set(j, data);
                        break;
                    }
                }

            } else {
                int cellMergeUp = 0;
                List<ScaleViewBean> beanList = bean.mergeList;
                for (int j = 0; j < beanList.size(); j++) {
                    ScaleViewBean data = beanList.get(j);
                    if (j == 0) {
                        cellMergeUp = data.row;
                        if (cellMergeUp == 0) {
                            bean.startY = 0;
                        } else {
                            startY = 0;
                            for (int m = 0; m < cellMergeUp; m++) {
                                startY = startY + rowHeights.get(m);
                            }
                            bean.startY = startY;
                        }
                    } else if (j == beanList.size() - 1) {
                        int endY = 0;
                        for (int m = cellMergeUp; m <= data.row; m++) {
                            endY = endY + rowHeights.get(m);
                        }
                        bean.endY = bean.startY + endY;
                    }

                    //更新cellList
                    for (int m = 0; m < cellList.size(); m++) {
                        ScaleViewBean mergeData = cellList.get(m);
                        if (mergeData.row == data.row && mergeData.col == data.col) {
                            mergeData.startX = bean.startX;
                            mergeData.endX = bean.endX;

                            mergeData.startY = bean.startY;
                            mergeData.endY = bean.endY;

                            cellList.set(m, mergeData);
                            break;
                        }
                    }
                }
                bean.rawStartY = bean.startY + originY + offsetY - verticalScroll.getScrollY();
                bean.rawEndY = bean.endY + originY + offsetY - verticalScroll.getScrollY();
            }

            //更新数据
            tableList.set(i, bean);
        }
    }


    /**
     * 获取当前单元格的下划线属性
     */
    public boolean isUnderLineAt(int row, int col) {
        // Returns false when no bean sits at the position.
        boolean underLine = false;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                underLine = bean.isUnderLine;
                break;
            }
        }

        return underLine;
    }

    /**
     * 合并单元格
     */
    public void mergeSelectedCells() {
        // Only multiple mode with at least two picks can merge. Multiple mode with fewer picks
        // returns silently, and single mode shows a hint instead.
        if (selectMode == SELECT_MULTIPLE) {
            if (multipleBeans == null || multipleBeans.size() < 2) {
                return;
            }

            //同步数据
            syncMultipleBeans();

            //根据左上角的坐标和右下角的坐标确定合并的单元格位置
            MultipleBean topLeft = getEdgeMultipleBean(true);
            // isSameColumn and isSameRow compare rectangles, not indices, so picks whose x extents
            // match count as one column. The column test runs first, and anything that is neither
            // a column nor a row goes to mergeNoSameRowCol.
            MultipleBean bottomRight = getEdgeMultipleBean(false);

            //判断单元格的位置关系
            if (isSameColumn()) {
                Log.d("ScaleView", "merge: 同一列");
                mergeSameColumn(topLeft, bottomRight);
            } else if (isSameRow()) {
                Log.d("ScaleView", "merge: 同一行");
                mergeSameRow(topLeft, bottomRight);
            } else {
                Log.d("ScaleView", "merge: 混乱操作");
                mergeNoSameRowCol(topLeft, bottomRight);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.str_please_select_multiple_and_choice_some_table), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取当前单元格的删除线属性
     */
    public boolean isDeleteLineAt(int row, int col) {
        // Returns false when no bean sits at the position.
        boolean deleteLine = false;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                deleteLine = bean.isDeleteLine;
                break;
            }
        }

        return deleteLine;
    }

    /**
     * 获取默认列宽
     */
    public int getDefaultColWidth() {
        // Set once in initView from the parent width. In this class only initData reads it through
        // this getter.
        return defaultColWidth;
    }

    //获取列宽数组
    public List<Integer> getColWidthList() {
        // Returns the live list, so a caller that changes it changes the table's widths. After
        // releaseResources it returns a new empty list.
        return colWidths == null ? new ArrayList<>() : colWidths;
    }

    /**
     * 获取当前单元格的选择模式：多选或者单选
     */
    public int getCurrentSelectMode() {
        return selectMode;
    }

    /**
     * 获取文件名称
     */
    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    /**
     * 获取边框线的宽度
     */
    public int getLineWidth() {
        return lineWidth;
    }

    //获取行高数组
    public List<Integer> getRowHeightList() {
        // Returns the live list of heights, with the same sharing and the same empty-list case as
        // getColWidthList.
        return rowHeights == null ? new ArrayList<>() : rowHeights;
    }

    /**
     * 获取默认行高
     */
    public int getDefaultRowHeight() {
        // Set once in initView from the parent height and read by initData.
        return defaultRowHeight;
    }

    /**
     * 获取当前表格的列数
     */
    public int getTableCol() {
        return tableCols;
    }

    /**
     * 获取当前单元格的数据内容
     */
    public List<ScaleViewBean> getTableList() {
        // Returns the live drawn list, or a new empty list after releaseResources.
        return tableList == null ? new ArrayList<>() : tableList;
    }


    /**
     * 获取当前表格的行数
     */
    public int getTableRow() {
        return tableRows;
    }

    //根据行列数获取单元格的内容
    public String getContent(int row, int col) {
        // Returns null when no bean sits at the position, unlike getExcelPath, which returns an
        // empty string.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                return bean.content;
            }
        }
        return null;
    }

    /**
     * 将选择的multipleBeans数据数据同步bean对象的信息
     */
    public void syncMultipleBeans() {
        // Copies each drawn bean's current rectangle onto the first pick at the same position,
        // because picks keep the rectangle from tap time and a resize may have moved cells since.
        // A pick at a covered position that is not a block's top-left has no bean and keeps its
        // old rectangle.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean data = multipleBeans.get(j);
                if (bean.row == data.row && bean.col == data.col) {
                    data.startX = bean.startX;
                    data.startY = bean.startY;
                    data.endX = bean.endX;
                    data.endY = bean.endY;
                    multipleBeans.set(j, data);
                    break;
                }
            }
        }
    }

    /**
     * 多选时，判断选择的单元格是否在同一列
     */
    public boolean isSameColumn() {
        // True when every pick has the first pick's startX and endX. It needs at least one pick,
        // and a single pick counts as a column. E.g. picks spanning x 300..500 and 300..500 pass,
        // while 300..500 and 300..750 do not.
        boolean isSameColumn = true;
        int firstX = multipleBeans.get(0).startX;
        int firstEndX = multipleBeans.get(0).endX;
        for (int i = 1; i < multipleBeans.size(); i++) {
            MultipleBean bean = multipleBeans.get(i);
            if (bean.startX != firstX || bean.endX != firstEndX) {
                isSameColumn = false;
                break;
            }
        }
        return isSameColumn;
    }

    /**
     * 设置当前单元格的加黑属性
     *
     * @param row 当前选择的行
     * @param col 当前选择的列
     */
    public boolean toggleBold(int row, int col) {
        // Flips the flag rather than setting it, and returns the last flipped value, or false when
        // nothing matched. A merged block flips its own flag and each covered cell's flag
        // separately, so covered cells that differed keep differing. In multiple mode each pick
        // flips on its own, so a mixed selection stays mixed.
        boolean bold = false;
        if (row == -1 || col == -1) {
            return bold;
        }
        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.isBold = !bean.isBold;
                    bold = bean.isBold;
                    //如果是合并单元格，需要把合并的每格都加载
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.isBold = !data.isBold;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }
        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.isBold = !bean.isBold;
                        bold = bean.isBold;
                        //如果是合并单元格，需要把合并的每格都加载
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int m = 0; m < beanList.size(); m++) {
                                ScaleViewBean data = beanList.get(m);
                                data.isBold = !data.isBold;
                                beanList.set(m, data);
                            }
                        }
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
        return bold;
    }

    /**
     * 多选时，判断选择的单元格是否处于同一行
     */
    public boolean isSameRow() {
        // Row counterpart of isSameColumn, comparing startY and endY with the first pick's.
        boolean isSameRow = true;
        int firstY = multipleBeans.get(0).startY;
        int firstEndY = multipleBeans.get(0).endY;
        for (int i = 1; i < multipleBeans.size(); i++) {
            MultipleBean bean = multipleBeans.get(i);
            if (bean.startY != firstY || bean.endY != firstEndY) {
                isSameRow = false;
                break;
            }
        }
        return isSameRow;
    }


    /**
     * 设置当前单元格的斜体属性
     *
     * @param row 当前选择的行
     * @param col 当前选择的列
     */
    public boolean toggleItalic(int row, int col) {
        // Same flipping rules as toggleBold, for the italic flag, which onDraw turns into a text
        // skew of -0.5.
        boolean italic = false;
        if (row == -1 || col == -1) {
            return italic;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.isItalic = !bean.isItalic;
                    italic = bean.isItalic;
                    //如果是合并单元格，需要把合并的每格都加载
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.isItalic = !data.isItalic;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }

        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.isItalic = !bean.isItalic;
                        italic = bean.isItalic;
                        //如果是合并单元格，需要把合并的每格都加载
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int m = 0; m < beanList.size(); m++) {
                                ScaleViewBean data = beanList.get(m);
                                data.isItalic = !data.isItalic;
                                beanList.set(m, data);
                            }
                        }
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
        return italic;
    }

    /**
     * 按行列顺序重新排列tableList
     */
    public void sortCells() {
        // Row-major order: compareCells returns the row difference, or the column difference when
        // the rows are equal, so (1,0) comes before (1,2), which comes before (2,0). The merge
        // methods rely on it after appending a new block at the end.
        Collections.sort(tableList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCells((ScaleViewBean) o1, (ScaleViewBean) o2);
            }

            private int compareCells(ScaleViewBean cell1, ScaleViewBean cell2) {
                int result = cell1.row - cell2.row;
                if (result == 0) {
                    return cell1.col - cell2.col;
                }
                return result;
            }
        });
    }

    /**
     * 设置当前单元格的下划线属性
     *
     * @param row 当前选择的行
     * @param col 当前选择的列
     */
    public boolean toggleUnderLine(int row, int col) {
        // Same flipping rules as toggleBold, for the underline flag.
        boolean underLine = false;
        if (row == -1 || col == -1) {
            return underLine;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.isUnderLine = !bean.isUnderLine;
                    underLine = bean.isUnderLine;
                    //如果是合并单元格，需要把合并的每格都加载
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.isUnderLine = !data.isUnderLine;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }

        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.isUnderLine = !bean.isUnderLine;
                        underLine = bean.isUnderLine;
                        //如果是合并单元格，需要把合并的每格都加载
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int m = 0; m < beanList.size(); m++) {
                                ScaleViewBean data = beanList.get(m);
                                data.isUnderLine = !data.isUnderLine;
                                beanList.set(m, data);
                            }
                        }
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
        return underLine;
    }

    /**
     * 清除单元格的合并状态
     */
    public void unmergeCells() {
        // Single mode splits the block keyed at selectedCell; a press on a merged block sets
        // selectedCell to the block's top-left. The iterator removes the block from tableList
        // while the loop is running.
        if (selectMode == SELECT_SINGLE) {
            Iterator<ScaleViewBean> iterator = tableList.iterator();
            List<ScaleViewBean> beanList = new ArrayList<>();
            boolean isSplit = false;
            while (iterator.hasNext()) {
                ScaleViewBean bean = iterator.next();
                if (bean.row == selectedCell[0] && bean.col == selectedCell[1]) {
                    if (bean.isMerge && bean.mergeList != null) {
                        beanList = bean.mergeList;
                        iterator.remove();
                        isSplit = true;
                    }
                }
            }

            splitCells(isSplit, beanList);
        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            // isSplit is declared outside the loop, so once one block has been split, every later
            // pick also calls splitCells with true. A later pick that holds no block passes an
            // empty list, and splitCells then only clears highlights and sorts again.
            boolean isSplit = false;
            for (int i = 0; i < multipleBeans.size(); i++) {
                MultipleBean data = multipleBeans.get(i);
                List<ScaleViewBean> beanList = new ArrayList<>();
                Iterator<ScaleViewBean> iterator = tableList.iterator();
                while (iterator.hasNext()) {
                    ScaleViewBean bean = iterator.next();
                    if (bean.row == data.row && bean.col == data.col) {
                        if (bean.isMerge && bean.mergeList != null) {
                            beanList = bean.mergeList;
                            iterator.remove();
                            isSplit = true;
                        }
                    }
                }
                splitCells(isSplit, beanList);
            }
        }

        // Both modes end with the picks dropped and a redraw. splitCells recomputed positions only
        // for the restored cells.
        multipleBeans.clear();
        updateLayout();
    }

    /**
     * 设置当前单元格的删除线属性
     *
     * @param row 当前选择的行
     * @param col 当前选择的列
     */
    public boolean toggleDeleteLine(int row, int col) {
        // Same flipping rules as toggleBold, for the strike-through flag.
        boolean deleteLine = false;
        if (row == -1 || col == -1) {
            return deleteLine;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.isDeleteLine = !bean.isDeleteLine;
                    deleteLine = bean.isDeleteLine;
                    //如果是合并单元格，需要把合并的每格都加载
                    if (bean.isMerge) {
                        List<ScaleViewBean> beanList = bean.mergeList;
                        for (int j = 0; j < beanList.size(); j++) {
                            ScaleViewBean data = beanList.get(j);
                            data.isDeleteLine = !data.isDeleteLine;
                            beanList.set(j, data);
                        }
                    }
                    tableList.set(i, bean);
                }
            }

        } else if (selectMode == SELECT_MULTIPLE && multipleBeans != null && multipleBeans.size() > 0) {
            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.isDeleteLine = !bean.isDeleteLine;
                        deleteLine = bean.isDeleteLine;
                        //如果是合并单元格，需要把合并的每格都加载
                        if (bean.isMerge) {
                            List<ScaleViewBean> beanList = bean.mergeList;
                            for (int m = 0; m < beanList.size(); m++) {
                                ScaleViewBean data = beanList.get(m);
                                data.isDeleteLine = !data.isDeleteLine;
                                beanList.set(m, data);
                            }
                        }
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
        updateLayout();
        return deleteLine;
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Drops the lists, the context and the paints. Afterwards onDraw and most methods would
        // throw on the null fields, so this must be the last call made on the view.
        if (tableList != null) {
            tableList.clear();
            tableList = null;
        }

        if (cellList != null) {
            cellList.clear();
            cellList = null;
        }

        if (multipleBeans != null) {
            multipleBeans.clear();
            multipleBeans = null;
        }

        if (rowHeights != null) {
            rowHeights.clear();
            rowHeights = null;
        }

        if (colWidths != null) {
            colWidths.clear();
            colWidths = null;
        }

        if (context != null) {
            context = null;
        }

        if (borderPaint != null) {
            borderPaint = null;
        }

        if (selectPaint != null) {
            selectPaint = null;
        }

        if (textPaint != null) {
            textPaint = null;
        }
    }

    public boolean isExcelAt(int row, int col) {
        // Returns false when no bean sits at the position.
        boolean isExcel = false;
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                isExcel = bean.isExcel;
                break;
            }
        }

        return isExcel;
    }

    public String getExcelPath(int row, int col) {
        // Returns the excel path of the first bean at the position, or an empty string when none
        // sits there.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col) {
                return bean.excelPath;
            }
        }
        return "";
    }

    public void restoreExcelRow(int row, int col) {
        // Only an excel-bound bean is reset: excelRow becomes one less than the stored reset row,
        // and the content becomes the stored first data, e.g. reset row 5 gives excelRow 4.
        // updateLayout runs even when nothing matched.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col && bean.isExcel) {
                bean.excelRow = bean.excelResetRow - 1;
                bean.content = bean.excelResetData;
                tableList.set(i, bean);
                break;
            }
        }
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getLineWidth();
        // The stroke width is taken from lineWidth on every frame.
        borderPaint.setStrokeWidth(width);

        canvas.save();
        // Strokes are centred on the rectangle edges, so shifting by the line width keeps the
        // outer half of the left and top borders inside the view.
        canvas.translate(width, width);

        // The totals are read before the cells are drawn and used for the icon positions at the
        // end.
        int totalWidth = getAllColSize();
        int totalHeight = getAllRowSize();
        for (ScaleViewBean bean : tableList) {
            // A bean with isShow false gets neither border, fill nor text.
            if (bean.isShow) {
                RectF rectF = new RectF(bean.startX, bean.startY, bean.endX, bean.endY);
                canvas.drawRect(rectF, borderPaint);
                //选中模式需要填充
                if (bean.isSelect) {
                    // The selection fill is inset by the line width on every side so it stays
                    // inside the border. From here on rectF is that inset rectangle, and the width
                    // tests below compare against it.
                    rectF = new RectF(bean.startX + width, bean.startY + width, bean.endX - width, bean.endY - width);
                    canvas.drawRect(rectF, selectPaint);
                }

                //绘制文字
                if (!bean.content.isEmpty()) {
                    // Each cell's text is drawn between its own save and restore, so its
                    // translation does not add up across cells.
                    canvas.save();
                    String text = bean.content;
                    int size = bean.fontSize;
                    int align = bean.align;
                    int vertical = bean.verticalAlign;
                    textPaint.setTextSize(size);
                    textPaint.setFakeBoldText(bean.isBold);
                    textPaint.setUnderlineText(bean.isUnderLine);
                    textPaint.setStrikeThruText(bean.isDeleteLine);
                    // Bold and italic are imitated on the default typeface: bold through
                    // setFakeBoldText and italic through a skew of -0.5.
                    textPaint.setTypeface(Typeface.DEFAULT);

                    if (bean.isItalic) {
                        textPaint.setTextSkewX(-0.5f);
                    } else {
                        textPaint.setTextSkewX(0);
                    }

                    // The layout wraps the text to the cell width minus one line width, with
                    // single line spacing and no added space.
                    StaticLayout staticLayout = new StaticLayout(text, textPaint, (bean.endX - bean.startX) - width,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

                    // Top alignment starts the text one line width below the top edge; only the x
                    // origin depends on align.
                    if (vertical == VERTICAL_TOP) {
                        //顶部对齐
                        if (align == ALIGN_LEFT) {
                            canvas.translate(bean.startX + width, bean.startY + width);//平移
                            staticLayout.draw(canvas);
                        } else if (align == ALIGN_RIGHT) {
                            // Right alignment measures the text as one line; when that is wider
                            // than the rectangle, the text starts at the left instead. E.g. a cell
                            // 0..300 with line width 10 and text 100 wide starts at x 190.
                            int textWidth = (int) textPaint.measureText(text);
                            if (textWidth > rectF.width()) {
                                canvas.translate(bean.startX + width, bean.startY + width);//平移
                            } else {
                                canvas.translate(bean.endX - textWidth - width, bean.startY + width);//平移
                            }
                            staticLayout.draw(canvas);
                        } else if (align == ALIGN_CENTER) {
                            int textWidth = (int) textPaint.measureText(text);
                            if (textWidth > rectF.width()) {
                                canvas.translate(bean.startX + width, bean.startY + width);//平移
                            } else {
                                // Centre alignment places the single-line width around the
                                // rectangle's middle, e.g. middle 150 and width 100 start the text
                                // at x 100.
                                canvas.translate(rectF.centerX() - textWidth / 2, bean.startY + width);
                            }
                            staticLayout.draw(canvas);
                        }
                    } else if (vertical == VERTICAL_CENTER) {
                        //垂直居中
                        int lineCount = staticLayout.getLineCount();

                        if (align == ALIGN_LEFT) {
                            canvas.translate(bean.startX + width, rectF.centerY() - (lineCount * size) / 2 - width);//平移
                            staticLayout.draw(canvas);
                        } else if (align == ALIGN_RIGHT) {
                            int textWidth = (int) textPaint.measureText(text);
                            if (textWidth > rectF.width()) {
                                canvas.translate(bean.startX + width, rectF.centerY() - (lineCount * size) / 2 - width);//平移
                            } else {
                                canvas.translate(bean.endX - textWidth - width, rectF.centerY() - (lineCount * size) / 2 - width);
                            }
                            staticLayout.draw(canvas);
                        } else if (align == ALIGN_CENTER) {
                            int textWidth = (int) textPaint.measureText(text);
                            if (textWidth > rectF.width()) {
                                canvas.translate(bean.startX + width, rectF.centerY() - (lineCount * size) / 2 - width);//平移
                            } else {
                                canvas.translate(rectF.centerX() - textWidth / 2, rectF.centerY() - (lineCount * size) / 2 - width);
                            }
                            staticLayout.draw(canvas);
                        }
                    } else if (vertical == VERTICAL_BOTTOM) {
                        //底部对齐

                        int lineCount = staticLayout.getLineCount();
                        if (align == ALIGN_LEFT) {
                            canvas.translate(bean.startX + width, (bean.endY - (lineCount * size) - (width * 2 * lineCount)));//平移
                            staticLayout.draw(canvas);
                        } else if (align == ALIGN_RIGHT) {
                            int textWidth = (int) textPaint.measureText(text);
                            if (textWidth > rectF.width()) {
                                canvas.translate(bean.startX + width, (bean.endY - (lineCount * size) - (width * 2 * lineCount)));//平移
                            } else {
                                canvas.translate(bean.endX - textWidth - width, (bean.endY - (lineCount * size) - (width * 2 * lineCount)));
                            }
                            staticLayout.draw(canvas);
                        } else if (align == ALIGN_CENTER) {
                            int textWidth = (int) textPaint.measureText(text);
                            if (textWidth > rectF.width()) {
                                canvas.translate(bean.startX + width, (bean.endY - (lineCount * size) - (width * 2 * lineCount)));//平移
                            } else {
                                canvas.translate(rectF.centerX() - textWidth / 2, (bean.endY - (lineCount * size) - (width * 2 * lineCount)));
                            }
                            staticLayout.draw(canvas);
                        }
                    }
                    canvas.restore();
                }
            }
        }

        // The canvas is still shifted by the line width. The first translate centres the right
        // icon on the right edge halfway down; the second moves back half the width and down half
        // the height, so the bottom icon is centred on the bottom edge. E.g. a 900 by 600 table
        // with 120 icons puts them at (840, 240) and (390, 540).
        if (isShowScaleButton()) {
            //绘制两边缩放按钮
            canvas.translate(totalWidth - (buttonSize / 2), (totalHeight - buttonSize) / 2);
            rightIcon.setBounds(0, 0, buttonSize, buttonSize);
            rightIcon.draw(canvas);

            canvas.translate(-totalWidth / 2, (totalHeight) / 2);
            bottomIcon.setBounds(0, 0, buttonSize, buttonSize);
            bottomIcon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size adds half an icon and one line width to the table size, leaving room
        // for the icons that stick out past the right and bottom edges. updateLayout uses the same
        // sums.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalMeasureX = getAllColSize();
        int totalMeasureY = getAllRowSize();
        int width = getLineWidth();

        setMeasuredDimension(totalMeasureX + (buttonSize / 2) + width, totalMeasureY + (buttonSize / 2) + width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used so they compare directly with the raw cell rectangles.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //向父控件请求不拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                // MainActivity.layoutEnabled is a static flag kept false for the whole gesture and
                // set true again on ACTION_UP. The parent is also asked not to intercept, so the
                // scroll containers do not take the drag.
                MainActivity.layoutEnabled = false;
                //判断是否点击了放大缩小的按钮
                touchDownPos[0] = event.getRawX();
                touchDownPos[1] = event.getRawY();
                touchDownTime = System.currentTimeMillis();
                // The press is classified first, then other tables are cleared, and then this
                // table's icons are shown.
                judgeTouchArea(touchDownPos[0], touchDownPos[1]);
                clearOtherSelections();
                setShowScaleButton(true);

                if (touchState == TABLE_SELECTED) {
                    long currentTime = System.currentTimeMillis();
                    // A second cell press within 200 ms of the previous one counts as a double
                    // tap, e.g. presses at 1000 and 1150 ms. lastClickTime is then reset to 0 so a
                    // third press starts over. The two presses need not hit the same cell.
                    if ((currentTime - lastClickTime) < DOUBLE_CLICK_TIME_SPACE) {
                        listener.onTableDoubleClick();
                        lastClickTime = 0;
                    } else {
                        lastClickTime = currentTime;
                    }
                    //选择了表格
                    listener.onCellSelected(selectedCell[0], selectedCell[1]);
                    //选中
                    if (selectMode == SELECT_SINGLE) {
                        // Single mode highlights only the pressed cell and clears every other
                        // highlight.
                        for (int i = 0; i < tableList.size(); i++) {
                            ScaleViewBean clickBean = tableList.get(i);
                            clickBean.isSelect = false;
                            if (clickBean.row == selectedCell[0] && clickBean.col == selectedCell[1]) {
                                clickBean.isSelect = true;
                            }
                            tableList.set(i, clickBean);
                        }
                    } else if (selectMode == SELECT_MULTIPLE) {
                        // Multiple mode toggles the pressed cell. Selecting adds a pick with the
                        // cell's current rectangle, and deselecting removes every pick at that
                        // position.
                        for (int i = 0; i < tableList.size(); i++) {
                            ScaleViewBean clickBean = tableList.get(i);
                            if (clickBean.row == selectedCell[0] && clickBean.col == selectedCell[1]) {
                                clickBean.isSelect = !clickBean.isSelect;
                                tableList.set(i, clickBean);
                                //同步显示多个选择区域
                                if (clickBean.isSelect) {
                                    MultipleBean multipleBean = new MultipleBean(selectedCell[0], selectedCell[1]
                                            , clickBean.startX, clickBean.endX, clickBean.startY, clickBean.endY);
                                    multipleBeans.add(multipleBean);//记录选择信息
                                } else {
                                    //删除相对应的数据
                                    Iterator<MultipleBean> iterator = multipleBeans.iterator();
                                    while (iterator.hasNext()) {
                                        MultipleBean bean = iterator.next();
                                        if (bean.row == selectedCell[0] && bean.col == selectedCell[1]) {
                                            iterator.remove();
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                //刷新
                updateLayout();
                break;
            case MotionEvent.ACTION_MOVE:
                //当选中表格时，判断100ms后加载为移动模式
                if (touchState == TABLE_SELECTED) {
                    //判断超时
                    if ((System.currentTimeMillis() - touchDownTime) > 100) {
                        touchState = MOVE_LAYOUT;
                    }
                }
                //调整表格的大小，同时也调整组件的大小
                if (touchState == RIGHT_SCALE) {
                    if (isShowScaleButton()) {
                        //右边框放大，进行移动控制
                        float currentPos = event.getRawX();
                        float deltaX = currentPos - touchDownPos[0];
                        // The horizontal delta is shared equally among the columns so the right
                        // edge follows the finger, e.g. 90 pixels over 3 columns widens each by
                        // 30. touchDownPos then moves, so the next event measures from here.
                        int calculateValue = (int) (deltaX / getTableCol());
                        resizeColumns(calculateValue);
                        //记录移动后的坐标
                        touchDownPos[0] = currentPos;
                        // break leaves the switch after a resize; with the icons hidden, nothing
                        // happens in this state.
                        break;
                    }
                }
                //调整行高
                else if (touchState == BOTTOM_SCALE) {
                    if (isShowScaleButton()) {
                        float currentPos = event.getRawY();
                        float deltaY = currentPos - touchDownPos[1];
                        // The vertical delta is shared among the rows in the same way, e.g. 60
                        // pixels over 3 rows adds 20 to each.
                        int calculateValue = (int) (deltaY / getTableRow());
                        resizeRows(calculateValue);
                        //记录移动后的坐标
                        touchDownPos[1] = currentPos;
                        break;
                    }
                }
                //移动布局----原始距离移动
                else if (touchState == MOVE_LAYOUT) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int dx = (int) (x - touchDownPos[0]);
                    int dy = (int) (y - touchDownPos[1]);

                    // The new origin is the view's current position plus this step, e.g. left 40
                    // and a 25 pixel move give 65. updateCellPositions(true) then refreshes the
                    // raw rectangles and lays the view out there.
                    originX = getLeft();
                    originY = getTop();

                    originX = dx + originX;
                    originY = dy + originY;

                    updateCellPositions(true);

                    touchDownPos[0] = x;
                    touchDownPos[1] = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                //移动或缩放后放到合适的位置
                if (touchState == MOVE_LAYOUT || touchState == RIGHT_SCALE || touchState == BOTTOM_SCALE) {
                    // Writing the origin into the layout params keeps the position when the parent
                    // lays out again, which updateLayout's direct layout call alone does not.
                    setPosition(originX, originY);
                }
                //释放不拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                MainActivity.layoutEnabled = true;
                // Resetting touchState and touchDownPos ends the gesture; 0 matches no touch
                // state.
                touchState = 0;
                touchDownPos[0] = 0;
                touchDownPos[1] = 0;
                break;
            default:
                // Any other action, such as a cancel, only hands interception back to the parent;
                // touchState keeps its value.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true claims every event of the gesture, so the move and up events reach this
        // view.
        return true;
    }

    public void restoreExcelCol(int row, int col) {
        // Column counterpart of restoreExcelRow: excelCol becomes the stored reset column minus
        // one, and the content becomes the stored first data.
        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            if (bean.row == row && bean.col == col && bean.isExcel) {
                bean.excelCol = bean.excelResetCol - 1;
                bean.content = bean.excelResetData;
                tableList.set(i, bean);
                break;
            }
        }
        updateLayout();
    }

    public void clearExcel(int row, int col) {
        // Resets the excel fields to the same defaults new cells get, following bindExcel's mode
        // rules, and does not redraw.
        if (row == -1 || col == -1) {
            return;
        }

        if (selectMode == SELECT_SINGLE) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                if (bean.row == row && bean.col == col) {
                    bean.isExcel = false;
                    bean.excelPath = "";
                    bean.excelDirection = true;
                    bean.excelCol = -1;
                    bean.excelRow = -1;
                    bean.excelResetData = "";
                    bean.excelResetCol = -1;
                    bean.excelResetRow = -1;
                    bean.excelSheet = -1;
                    bean.excelSheetName = "";
                    tableList.set(i, bean);
                }
            }
        } else if (selectMode == SELECT_MULTIPLE) {
            if (multipleBeans == null || multipleBeans.size() <= 0) {
                return;
            }

            for (int j = 0; j < multipleBeans.size(); j++) {
                MultipleBean multipleBean = multipleBeans.get(j);
                for (int i = 0; i < tableList.size(); i++) {
                    ScaleViewBean bean = tableList.get(i);
                    if (multipleBean.row == bean.row && multipleBean.col == bean.col) {
                        bean.isExcel = false;
                        bean.excelPath = "";
                        bean.excelDirection = true;
                        bean.excelCol = -1;
                        bean.excelRow = -1;
                        bean.excelResetData = "";
                        bean.excelResetCol = -1;
                        bean.excelResetRow = -1;
                        bean.excelSheet = -1;
                        bean.excelSheetName = "";
                        tableList.set(i, bean);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 修改行高的大小
     *
     * @param currentRow -1代表所有行/其他行代表当前行
     * @param value      修改的多少
     */
    public void adjustRowHeight(int currentRow, int value) {
        // With -1, every row grows by value and nothing is recomputed, so the caller must refresh
        // positions, as resizeRows does with updateCellPositions. Otherwise the given row, or in
        // multiple mode each pick's row, changes, and the rows' positions and the view are
        // refreshed here.
        if (currentRow == -1) {
            for (int i = 0; i < rowHeights.size(); i++) {
                int changeValue = rowHeights.get(i) + value;
                rowHeights.set(i, changeValue);
            }
        } else {
            if (selectMode == SELECT_SINGLE) {
                int currentValue = rowHeights.get(currentRow) + value;
                rowHeights.set(currentRow, currentValue);
            } else {
                // value is added once per pick, so two picks in row 1 grow it by twice value, e.g.
                // 150 with +10 becomes 170.
                for (int i = 0; i < multipleBeans.size(); i++) {
                    MultipleBean multipleBean = multipleBeans.get(i);
                    int row = multipleBean.row;

                    int currentValue = rowHeights.get(row) + value;
                    rowHeights.set(row, currentValue);
                }
            }
            recalcRowPositions();
            updateLayout();
        }
    }

    /**
     * 修改列宽的大小
     *
     * @param currentColumn -1代表所有列/其他列代表当前列
     * @param value         修改的多少
     */
    public void adjustColWidth(int currentColumn, int value) {
        //修改了列宽就必须重新排列单元格的位置信息
        if (currentColumn == -1) {
            // With -1, every column changes and nothing is recomputed, as resizeColumns expects.
            // Otherwise one column, or each pick's column once per pick, changes, and positions
            // and layout are refreshed here.
            for (int i = 0; i < colWidths.size(); i++) {
                int changeValue = colWidths.get(i) + value;
                colWidths.set(i, changeValue);
            }
        } else {
            if (selectMode == SELECT_SINGLE) {
                int currentValue = colWidths.get(currentColumn) + value;
                colWidths.set(currentColumn, currentValue);
            } else {
                for (int i = 0; i < multipleBeans.size(); i++) {
                    MultipleBean multipleBean = multipleBeans.get(i);
                    int col = multipleBean.col;

                    int currentValue = colWidths.get(col) + value;
                    colWidths.set(col, currentValue);
                }
            }
            recalcColumnPositions();

            updateLayout();
        }
    }

    /**
     * 设置控件的位置
     */
    public void setPosition(int left, int top) {
        // The cast requires the view to sit in an AbsoluteLayout. WRAP_CONTENT lets onMeasure size
        // the view from the table.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
        params.x = left;
        params.y = top;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    /**
     * 设置当前的选择模式为单选还是多选
     */
    public void setCurrentSelectMode(int selectMode) {
        // Switching mode drops every pick and highlight and reports -1, -1 to the listener, which
        // must already be set. selectedCell itself keeps its value.
        this.selectMode = selectMode;
        if (multipleBeans != null) {
            multipleBeans.clear();
        }

        for (int i = 0; i < tableList.size(); i++) {
            ScaleViewBean bean = tableList.get(i);
            bean.isSelect = false;
            tableList.set(i, bean);
        }

        listener.onCellSelected(-1, -1);

        updateLayout();
    }

    /**
     * 设置表格文件名称
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 如果在边际外就不显示缩放控制
     */
    public void setInsideScaleButton(boolean show) {
        // Unlike setShowScaleButton(false), hiding the icons here keeps the cell highlights.
        this.showScaleButton = show;
        updateLayout();
    }

    /**
     * 设置边框宽度
     */
    public void changeLineWidth(int change) {
        // change is added to the width, not set as it. Example: 10 with -3 gives 7. Shrinking is
        // refused only at exactly 1. The offsets follow the new width, but cell raw positions
        // change only on the next updateCellPositions.
        if ((change < 0) && (lineWidth == 1)) {
            return;
        } else {
            lineWidth = lineWidth + change;
            this.offsetX = (int) DensityUtils.toPixel(context, lineWidth + 5);
            this.offsetY = (int) DensityUtils.toPixel(context, lineWidth + 60);
            updateLayout();
        }
    }

    public void setOnListener(OnTableListener listener) {
        // Replaces any earlier listener. A null listener makes the next cell press throw.
        this.listener = listener;
    }

    /**
     * 设置是否显示缩放控制
     */
    public void setShowScaleButton(boolean showScaleButton) {
        // Hiding the icons also clears every highlight, which is how clearOtherSelections
        // un-highlights the other tables. Showing them changes no highlight.
        this.showScaleButton = showScaleButton;
        if (!showScaleButton) {
            for (int i = 0; i < tableList.size(); i++) {
                ScaleViewBean bean = tableList.get(i);
                bean.isSelect = false;
                tableList.set(i, bean);
            }
        }
        updateLayout();
    }

    public void setTableList(List<ScaleViewBean> list) {
        // Rebuilds only cellList from list: plain beans go in as they are, and each merged block
        // adds its covered cells, flagged as merged, without the block bean itself. initView
        // passes tableList here for a loaded table.
        cellList.clear();
        for (int i = 0; i < list.size(); i++) {
            ScaleViewBean bean = list.get(i);
            if (!bean.isMerge) {
                cellList.add(bean);
            } else {
                List<ScaleViewBean> beanList = bean.mergeList;
                for (ScaleViewBean data : beanList) {
                    data.isMerge = true;
                    cellList.add(data);
                }
            }
        }
    }

    /**
     * Callbacks from touch handling. onTableDoubleClick fires on a second cell press within 200
     * ms, and onCellSelected reports the pressed position on every cell press, or -1, -1 when the
     * selection mode changes.
     */
    public interface OnTableListener {
        void onTableDoubleClick();

        void onCellSelected(int row, int col);
    }
}
