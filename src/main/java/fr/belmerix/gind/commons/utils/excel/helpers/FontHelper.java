package fr.belmerix.gind.commons.utils.excel.helpers;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class FontHelper {

	/**
	 * Creates a new font of the workbook on every call, so callers should reuse the result.
	 */
	public static Font createFont(SXSSFWorkbook wb, String fontName, short heightInPoints, boolean bold, boolean italic, short colorIndex) {
		Font font = wb.createFont();
		font.setFontName(fontName);
		font.setFontHeightInPoints(heightInPoints);
		font.setBold(bold);
		font.setItalic(italic);
		font.setColor(colorIndex);
		return font;
	}

}
