/*
 * Builds cell styles from optional pieces, where a null argument leaves that part of the new style
 * at its default. The border-aware overload applies the same font, alignment and fill steps, then
 * hands the four sides to the border method. That border method can also be used on its own to add
 * borders to an existing style.
 */
package fr.belmerix.gind.commons.utils.excel.helpers;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class StyleHelper {

	/**
	 * Each call creates a new style in the workbook, so styles meant for many cells should be
	 * built once and reused.
	 */
	public static CellStyle createCellStyle(SXSSFWorkbook wb, Font font, HorizontalAlignment alignement, Short backgroundColor) {
		CellStyle style = wb.createCellStyle();
		if (font != null) {
			style.setFont(font);
		}
		if (alignement != null) {
			style.setAlignment(alignement);
		}
		if (backgroundColor != null) {
			// A fill foreground colour is only shown with a fill pattern, so a solid pattern is
			// set together with the colour.
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			style.setFillForegroundColor(backgroundColor);
		}
		return style;

	}

	public static CellStyle createCellStyle(SXSSFWorkbook wb, Font font, HorizontalAlignment alignement, Short backgroundColor, BorderStyle left, BorderStyle right, BorderStyle top, BorderStyle bottom) {
		CellStyle style = wb.createCellStyle();
		if (font != null) {
			style.setFont(font);
		}
		if (alignement != null) {
			style.setAlignment(alignement);
		}
		if (backgroundColor != null) {
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			style.setFillForegroundColor(backgroundColor);
		}
		addBorderToStyle(style, left, right, top, bottom);
		return style;
	}

	/**
	 * Only non-null sides are set, so existing borders on the other sides stay as they are.
	 */
	public static void addBorderToStyle(CellStyle style, BorderStyle left, BorderStyle right, BorderStyle top, BorderStyle bottom) {
		if (left != null) {
			style.setBorderLeft(left);
		}
		if (right != null) {
			style.setBorderRight(right);
		}
		if (top != null) {
			style.setBorderTop(top);
		}
		if (bottom != null) {
			style.setBorderBottom(bottom);
		}
	}

}
