package model;

import java.util.List;

/**
 * Public mutable fields with no validation. Callers keep start and end values consistent
 * themselves.
 */
public class ScaleViewBean {
	//行
	public int row;
	//列
	public int col;
	//开始点位
	public int startX;
	//结束点位
	public int endX;
	public int startY;
	public int endY;
	//原始百分比
	public int rawStartX;
	/**
	 * The raw bounds are the cell's place in the table view: its bounds moved by the table's origin
	 * and offset, less the scroll. Touches are tested against them.
	 */
	public int rawEndX;
	public int rawStartY;
	public int rawEndY;
	//是否显示
	public boolean isShow;
	//当前是否选中
	public boolean isSelect;
	//是否合单元格
	public boolean isMerge;
	//合单元格列表
	public List<ScaleViewBean> mergeList;
	//内容
	public String content;
	//字体大小
	public int fontSize;
	//水平对齐
	public int align;
	//垂直对齐
	public int verticalAlign;
	//是否是粗体
	public boolean isBold;
	//是否下划线
	public boolean isUnderLine;
	//是否是删除线
	public boolean isDeleteLine;
	//斜体
	public boolean isItalic;

	//是否是excel数据
	public boolean isExcel;
	//excel 文件的路径
	public String excelPath;
	//excel sheet 名称
	public String excelSheetName;
	//excel row
	public int excelRow;
	//excel col
	public int excelCol;
	//excel sheet
	public int excelSheet;
	//是否行回车 false 列回车
	public boolean excelDirection;

	public String excelResetData;
	//excel 重置数据的开始位置
	public int excelResetRow;
	public int excelResetCol;


	/**
	 * mergeList is printed through each bean's own toString. A bean reachable from its own
	 * mergeList would recurse until the stack overflows.
	 */
	@Override
	public String toString() {
		return "ScaleViewBean{" +
				"row=" + row +
				", col=" + col +
				", startX=" + startX +
				", endX=" + endX +
				", startY=" + startY +
				", endY=" + endY +
				", rawStartX=" + rawStartX +
				", rawEndX=" + rawEndX +
				", rawStartY=" + rawStartY +
				", rawEndY=" + rawEndY +
				", isShow=" + isShow +
				", isSelect=" + isSelect +
				", isMerge=" + isMerge +
				", mergeList=" + mergeList +
				", content='" + content + '\'' +
				", fontSize=" + fontSize +
				", align=" + align +
				", verticalAlign=" + verticalAlign +
				", isBold=" + isBold +
				", isUnderLine=" + isUnderLine +
				", isDeleteLine=" + isDeleteLine +
				", isItalic=" + isItalic +
				", isExcel=" + isExcel +
				", excelPath='" + excelPath + '\'' +
				", excelSheetName='" + excelSheetName + '\'' +
				", excelRow=" + excelRow +
				", excelCol=" + excelCol +
				", excelSheet=" + excelSheet +
				", excelDirection=" + excelDirection +
				", excelResetData='" + excelResetData + '\'' +
				", excelResetRow=" + excelResetRow +
				", excelResetCol=" + excelResetCol +
				'}';
	}
}
