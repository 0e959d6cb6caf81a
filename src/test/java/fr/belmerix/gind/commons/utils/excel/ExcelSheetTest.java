/*
 * Tests how ExcelSheet writes cells through an ExcelProjectManager: values of several Java types,
 * an optional style, and a block of cells merged into one region. Each test writes the workbook to
 * bytes and reopens it with XSSFWorkbook to check what was saved.
 */
package fr.belmerix.gind.commons.utils.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.belmerix.gind.commons.utils.excel.helpers.StyleHelper;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelSheetTest {

	@Test
	public void addCellWritesSingleAndMergedCells() throws Exception {
		ExcelProjectManager epm = new ExcelProjectManager();
		ExcelSheet sheet = epm.addSheet("Cells");
		// The random light colour only serves as a fill that the test compares after reopening, so
		// any value works.
		CellStyle style = StyleHelper.createCellStyle(epm.getWb(), null, HorizontalAlignment.CENTER, ExcelSheet.getRandomLightColor().getIndex());

		sheet.addCell("text", 0, 0);
		sheet.addCell(42, 0, 1, style);
		sheet.addCell(2.5d, 0, 2);
		// The int, double and long values all become numeric cells and read back as doubles.
		sheet.addCell(7L, 0, 3);
		// 2 rows by 3 columns from B3
		sheet.addCell("block", 2, 1, 2, 3, style);

		Sheet read = new XSSFWorkbook(new ByteArrayInputStream(epm.writeInByteArray().toByteArray())).getSheetAt(0);
		assertEquals("text", read.getRow(0).getCell(0).getStringCellValue());
		assertEquals(42d, read.getRow(0).getCell(1).getNumericCellValue(), 0d);
		assertEquals(style.getFillForegroundColor(), read.getRow(0).getCell(1).getCellStyle().getFillForegroundColor());
		assertEquals(2.5d, read.getRow(0).getCell(2).getNumericCellValue(), 0d);
		assertEquals(7d, read.getRow(0).getCell(3).getNumericCellValue(), 0d);
		assertEquals(1, read.getNumMergedRegions());
		// Row 2 and column 1, with 2 rows and 3 columns, cover B3 to D4: the arguments are first
		// row, first column, height and width.
		assertEquals("B3:D4", read.getMergedRegion(0).formatAsString());
		assertEquals("block", read.getRow(2).getCell(1).getStringCellValue());
		// Cells inside the merge other than the top-left one are created empty but still get the
		// style, so the fill covers the whole block.
		assertEquals("", read.getRow(3).getCell(3).getStringCellValue());
		assertEquals(style.getFillForegroundColor(), read.getRow(3).getCell(3).getCellStyle().getFillForegroundColor());
	}

	@Test
	public void addCellRefusesAnUnsupportedType() throws Exception {
		ExcelSheet sheet = new ExcelProjectManager().addSheet("Cells");
		try {
			sheet.addCell(Boolean.TRUE, 0, 0);
			fail("a Boolean must be refused");
		} catch (Exception e) {
			// The message names the class of the refused value.
			assertEquals("Impossible to insert this type of value: class java.lang.Boolean", e.getMessage());
		}
		// a null value leaves the cell blank
		assertEquals(CellType.BLANK, sheet.addCell(null, 1, 0).getCellTypeEnum());
	}
}
