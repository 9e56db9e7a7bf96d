/*
 * Builds Apache POI cell styles for one workbook: title, header, note, bordered data, shaded and
 * date cells. Four fonts are created once in the constructor and shared by every style that uses
 * them, while each style getter creates a new CellStyle in the workbook on each call. The data
 * text styles are layered: a private method adds font, thin borders and wrapping, and the left,
 * center and gray variants set alignment or fill on top of it. Fixed row heights are returned
 * alongside.
 */
package org.dalsania.core.tool.utils;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * <p>
 * excel中cell单元格的样式类
 */
public class ExcelStyle {

    /**
     * Format table of the workbook, used to look up the index of the date pattern.
     */
    private final DataFormat dataFormat;
    private final Workbook workbook;
    private final Font fTitleFont;
    private final Font fHeadFont;
    private final Font fContentFont;
    private final Font fRemarkFont;


    /**
     * Fonts and styles are created in the given workbook, so they belong to it and are meant for
     * its cells.
     */
    public ExcelStyle(Workbook workbook) {
        this.workbook = workbook;
        this.dataFormat = workbook.createDataFormat();

        // All four fonts use the same face; title and header are bold at 18 and 12 points, content
        // is 12 and remark 14 points, both plain.
        fTitleFont = workbook.createFont();
        fTitleFont.setFontName("宋体");
        fTitleFont.setBold(true);
        fTitleFont.setFontHeightInPoints((short) 18);

        fHeadFont = workbook.createFont();
        fHeadFont.setFontName("宋体");
        fHeadFont.setBold(true);
        fHeadFont.setFontHeightInPoints((short) 12);

        fContentFont = workbook.createFont();
        fContentFont.setFontName("宋体");
        fContentFont.setFontHeightInPoints((short) 12);

        fRemarkFont = workbook.createFont();
        fRemarkFont.setFontName("宋体");
        fRemarkFont.setFontHeightInPoints((short) 14);
    }

    /**
     * 获取题头栏高度
     *
     * @return short
     */
    public short getTitleHeight() {
        // Heights are constants shared by every instance; the title row, at 40, is twice a data
        // row at 20.
        return 40;
    }

    /**
     * 获取注释栏高度
     *
     * @return short
     */
    public short getNoteHeight() {
        return 20;
    }

    /**
     * 获取表头栏高度
     *
     * @return short
     */
    public short getHeadHeight() {
        return 30;
    }

    /**
     * 获取数据栏高度
     *
     * @return short
     */
    public short getDataHeight() {
        return 20;
    }

    /**
     * 获取加高栏高度
     *
     * @return short
     */
    public short getHighHeight() {
        return 50;
    }


    /**
     * 获取题头栏字体
     *
     * @return Font
     */
    public Font getTitleFont() {
        // Returns the shared font object, so changing it also changes every style built from it,
        // including styles already applied to cells.
        return this.fTitleFont;
    }

    /**
     * 获取表头栏字体
     *
     * @return Font
     */
    public Font getHeadFont() {
        return this.fHeadFont;
    }

    /**
     * 获取数据栏字体
     *
     * @return Font
     */
    public Font getContentFont() {
        return this.fContentFont;
    }

    /**
     * 获取注释的字体
     *
     * @return Font
     */
    public Font getfRemarkFont() {
        return this.fRemarkFont;
    }

    /**
     * 获取题头栏单元格格式
     *
     * @return CellStyle
     */
    public CellStyle getTitleCellStyle() {
        // Each call adds one more style to the workbook, so calling it once per cell grows the
        // workbook's style table by one per cell.
        CellStyle cTitleCellStyle = this.workbook.createCellStyle();
        cTitleCellStyle.setFont(fTitleFont);
        cTitleCellStyle.setAlignment(HorizontalAlignment.CENTER);
        cTitleCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return cTitleCellStyle;
    }

    /**
     * 获取表头栏格式
     *
     */
    public CellStyle getHeadCellStyle() {
        CellStyle cHeadCellStyle = this.workbook.createCellStyle();
        cHeadCellStyle.setFont(fHeadFont);
        cHeadCellStyle.setAlignment(HorizontalAlignment.CENTER);
        cHeadCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // Thin borders on all four sides plus wrapping let long header labels break onto several
        // lines within the column width.
        cHeadCellStyle.setBorderTop(BorderStyle.THIN);
        cHeadCellStyle.setBorderLeft(BorderStyle.THIN);
        cHeadCellStyle.setBorderRight(BorderStyle.THIN);
        cHeadCellStyle.setBorderBottom(BorderStyle.THIN);
        cHeadCellStyle.setWrapText(true);
        return cHeadCellStyle;
    }

    /**
     * 获取左注释栏格式
     *
     */
    public CellStyle getNoteLeftStyle() {
        // Note styles use the content font with no border and only horizontal alignment set; left,
        // center and right differ only in that alignment.
        CellStyle cNoteLeftStyle = this.workbook.createCellStyle();
        cNoteLeftStyle.setFont(fContentFont);
        cNoteLeftStyle.setAlignment(HorizontalAlignment.LEFT);
        return cNoteLeftStyle;
    }

    /**
     * 获取中间注释栏格式
     *
     */
    public CellStyle getNoteCenterStyle() {
        CellStyle cNoteCenterStyle = this.workbook.createCellStyle();
        cNoteCenterStyle.setFont(fContentFont);
        cNoteCenterStyle.setAlignment(HorizontalAlignment.CENTER);
        return cNoteCenterStyle;
    }

    /**
     * 获取右注释栏格式
     *
     */
    public CellStyle getNoteRightStyle() {
        CellStyle cNoteRightStyle = this.workbook.createCellStyle();
        cNoteRightStyle.setFont(fContentFont);
        cNoteRightStyle.setAlignment(HorizontalAlignment.RIGHT);
        return cNoteRightStyle;
    }

    /**
     * Alignment is not set here; each public variant sets it on a fresh style from this method, so
     * variants never share a style object.
     */
    private CellStyle getTextBorderStyle() {
        CellStyle cTextCellStyle = this.workbook.createCellStyle();
        cTextCellStyle.setFont(fContentFont);
        cTextCellStyle.setBorderTop(BorderStyle.THIN);
        cTextCellStyle.setBorderLeft(BorderStyle.THIN);
        cTextCellStyle.setBorderRight(BorderStyle.THIN);
        cTextCellStyle.setBorderBottom(BorderStyle.THIN);
        cTextCellStyle.setWrapText(true);
        return cTextCellStyle;
    }

    /**
     * 获取数据栏文字左对齐格式
     *
     */
    public CellStyle getTextLeftStyle() {
        CellStyle cTextCellStyle = getTextBorderStyle();
        cTextCellStyle.setAlignment(HorizontalAlignment.LEFT);
        cTextCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return cTextCellStyle;
    }

    /**
     * 获取数据栏文字居中对齐格式
     *
     */
    public CellStyle getTextCenterStyle() {
        CellStyle cTextCellStyle = getTextBorderStyle();
        cTextCellStyle.setAlignment(HorizontalAlignment.CENTER);
        cTextCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return cTextCellStyle;
    }

    /**
     * 获取数据栏文字居中对齐格式,灰色背景
     *
     */
    public CellStyle getTextCenterGrayStyle() {
        // Starts from a new centered bordered style, so the gray fill never affects styles
        // returned by getTextCenterStyle.
        CellStyle cTextCellStyle = getTextCenterStyle();
        cTextCellStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
        // The foreground color only shows once a fill pattern is set; SOLID_FOREGROUND fills the
        // whole cell with it.
        cTextCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        return cTextCellStyle;
    }

    /**
     * 获取注释字体的数据栏文字左对齐格式,浅橙色背景
     *
     */
    public CellStyle getColorTextCenterStyle() {
        // Built directly rather than from the bordered base because it uses the 14 point remark
        // font; the text is left aligned on a light orange solid fill.
        CellStyle cColorTextCellStyle = this.workbook.createCellStyle();
        cColorTextCellStyle.setFont(fRemarkFont);
        cColorTextCellStyle.setAlignment(HorizontalAlignment.LEFT);
        cColorTextCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cColorTextCellStyle.setBorderTop(BorderStyle.THIN);
        cColorTextCellStyle.setBorderLeft(BorderStyle.THIN);
        cColorTextCellStyle.setBorderRight(BorderStyle.THIN);
        cColorTextCellStyle.setBorderBottom(BorderStyle.THIN);
        cColorTextCellStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_ORANGE.getIndex());
        cColorTextCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cColorTextCellStyle.setWrapText(true);
        return cColorTextCellStyle;
    }

    /**
     * 获取"yyyy/MM/dd HH:mm:ss"格式的时间栏格式
     *
     */
    public CellStyle getDateyyyyMMddStyle() {
        // Same borders and centering as the data text styles, plus a date-time number format so
        // date values display as year/month/day and time.
        CellStyle cDateLongStyle = this.workbook.createCellStyle();
        cDateLongStyle.setFont(fContentFont);
        cDateLongStyle.setAlignment(HorizontalAlignment.CENTER);
        cDateLongStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cDateLongStyle.setBorderTop(BorderStyle.THIN);
        cDateLongStyle.setBorderLeft(BorderStyle.THIN);
        cDateLongStyle.setBorderRight(BorderStyle.THIN);
        cDateLongStyle.setBorderBottom(BorderStyle.THIN);
        // getFormat returns the index of the pattern, adding it to the workbook's format table if
        // it is not there yet.
        cDateLongStyle.setDataFormat(this.dataFormat.getFormat("yyyy/MM/dd HH:mm:ss"));
        cDateLongStyle.setWrapText(true);
        return cDateLongStyle;
    }
}
