/*
 * Tests ExcelTable output. setValue lays out a title, column headers, row headers and a value grid
 * and returns the grid's size, setValueUsingComplexHeaders lays out two-level headers with merged
 * main titles, and a large table is checked for its borders. Each test writes the workbook to
 * bytes and reopens it with XSSFWorkbook, because the project manager's sheets are streaming SXSSF
 * ones.
 */
package fr.belmerix.gind.commons.utils.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.belmerix.gind.commons.utils.excel.helpers.TableInfo;

import java.io.ByteArrayInputStream;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelTableTest {

	@Test
	public void setValueWritesATitledTableWithHeadersColoursAndAName() throws Exception {
		ExcelProjectManager epm = new ExcelProjectManager();
		ExcelTable table = epm.addSheet("Sales report").addTable("Sales");
		table.addValueBackgroundColor(4, HSSFColorPredefined.RED.getIndex());

		TableInfo info = table.setValue(1, 1, Arrays.asList("Q1", "Q2"), Arrays.asList("North", "South"), new Object[][] { { 1, 2 }, { 3, 4 } }, "sales");
		// Width 3 is one row-header column plus two value columns; height 3 is one header row plus
		// two value rows, with the title row not counted.
		assertEquals(3, info.getTotalWidth());
		assertEquals(3, info.getTotalHeight());

		Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(epm.writeInByteArray().toByteArray()));
		Sheet sheet = wb.getSheet("Sales report");
		assertEquals("Sales", sheet.getRow(0).getCell(0).getStringCellValue());
		// The title uses a 14-point font.
		assertEquals(14, wb.getFontAt(sheet.getRow(0).getCell(0).getCellStyle().getFontIndex()).getFontHeightInPoints());
		assertEquals("Q1", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals("Q2", sheet.getRow(2).getCell(2).getStringCellValue());
		// Column headers get a 25 percent grey fill, row headers a pale blue one, and plain values
		// stay white.
		assertEquals(HSSFColorPredefined.GREY_25_PERCENT.getIndex(), sheet.getRow(2).getCell(1).getCellStyle().getFillForegroundColor());
		assertEquals("North", sheet.getRow(3).getCell(0).getStringCellValue());
		assertEquals("South", sheet.getRow(4).getCell(0).getStringCellValue());
		assertEquals(HSSFColorPredefined.PALE_BLUE.getIndex(), sheet.getRow(3).getCell(0).getCellStyle().getFillForegroundColor());
		assertEquals(1d, sheet.getRow(3).getCell(1).getNumericCellValue(), 0d);
		assertEquals(4d, sheet.getRow(4).getCell(2).getNumericCellValue(), 0d);
		// Only the cell holding 4 is expected in red, while the cell holding 1 keeps the white
		// fill.
		assertEquals(HSSFColorPredefined.RED.getIndex(), sheet.getRow(4).getCell(2).getCellStyle().getFillForegroundColor());
		assertEquals(HSSFColorPredefined.WHITE.getIndex(), sheet.getRow(3).getCell(1).getCellStyle().getFillForegroundColor());
		// The last setValue argument names just the value block, B4:C5, with the headers left out;
		// the sheet name is quoted because it holds a space.
		assertEquals("'Sales report'!$B$4:$C$5", wb.getName("sales").getRefersToFormula());
	}

	@Test
	public void setValueOfALargeTableStaysWithinTheWorkbookStyleLimit() throws Exception {
		ExcelProjectManager epm = new ExcelProjectManager();
		// 33000 rows of 2 cells make 66000 cells, more than the roughly 64000 cell styles an xlsx
		// workbook allows, so the cells must share styles rather than get one each.
		Object[][] values = new Object[33000][2];
		for (Object[] row : values) {
			row[0] = "a";
			row[1] = "b";
		}
		// With no title and no headers, the assertions find the first value at A1.
		epm.addSheet("Large").addTable(null).setValue(1, 1, null, null, values);

		// cells that share a style keep the borders of their own place in the table
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(epm.writeInByteArray().toByteArray())).getSheet("Large");
		CellStyle firstCol = sheet.getRow(0).getCell(0).getCellStyle();
		// The first column has a medium left edge as the table's outer border, and thin inner
		// edges.
		assertEquals("MEDIUM THIN THIN", firstCol.getBorderLeftEnum() + " " + firstCol.getBorderRightEnum() + " " + firstCol.getBorderBottomEnum());
		CellStyle lastCol = sheet.getRow(1).getCell(1).getCellStyle();
		// The last column has a medium right edge and no left edge.
		assertEquals("NONE MEDIUM THIN", lastCol.getBorderLeftEnum() + " " + lastCol.getBorderRightEnum() + " " + lastCol.getBorderBottomEnum());
		// The last row, index 32999, gets a medium bottom edge.
		assertEquals(BorderStyle.MEDIUM, sheet.getRow(32999).getCell(0).getCellStyle().getBorderBottomEnum());
	}

	@Test
	public void nestedHeadersStartAfterTheSubTitlesOfThePreviousHeader() throws Exception {
		ExcelProjectManager epm = new ExcelProjectManager();
		// The streaming sheet is fetched so that all its columns can be tracked, because SXSSF can
		// auto-size only tracked columns.
		ExcelSheet excelSheet = epm.addSheet("Nested");
		((SXSSFSheet) excelSheet.getSh()).trackAllColumnsForAutoSizing();

		List<Map.Entry<String, List<Object>>> columns = new ArrayList<>();
		// Two main column titles with two sub titles each give four value columns.
		columns.add(new SimpleEntry<String, List<Object>>("2025", Arrays.<Object> asList("H1", "H2")));
		columns.add(new SimpleEntry<String, List<Object>>("2026", Arrays.<Object> asList("H1", "H2")));
		List<Map.Entry<String, List<Object>>> rows = new ArrayList<>();
		// Europe has three sub rows and Asia has one, so there are four value rows in all.
		rows.add(new SimpleEntry<String, List<Object>>("Europe", Arrays.<Object> asList(new SimpleEntry<String, List<Object>>("FR", null), new SimpleEntry<String, List<Object>>("DE", null),
				new SimpleEntry<String, List<Object>>("IT", null))));
		rows.add(new SimpleEntry<String, List<Object>>("Asia", Arrays.<Object> asList(new SimpleEntry<String, List<Object>>("JP", null))));
		Object[][] values = new Object[4][4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// Each value encodes its grid position as i*10+j, so 33 is the last row and last
				// column.
				values[i][j] = i * 10 + j;
			}
		}

		// Starting at 12, 2, the main column titles appear on row index 13, Excel row 14, from
		// column D.
		excelSheet.addTable("Nested").setValueUsingComplexHeaders(12, 2, columns, rows, values, null);

		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(epm.writeInByteArray().toByteArray())).getSheet("Nested");
		List<String> merged = new ArrayList<>();
		for (CellRangeAddress region : sheet.getMergedRegions()) {
			merged.add(region.formatAsString());
		}
		// Each main column title merges over its two sub titles, and Europe merges over its three
		// sub rows, B16 to B18; Asia has one sub row and no merge.
		assertTrue(merged.toString(), merged.containsAll(Arrays.asList("D14:E14", "F14:G14", "B16:B18")));
		assertEquals(3, merged.size());
		assertEquals("2025", sheet.getRow(13).getCell(3).getStringCellValue());
		assertEquals("2026", sheet.getRow(13).getCell(5).getStringCellValue());
		String subTitles = "";
		for (int col = 3; col <= 6; col++) {
			subTitles += sheet.getRow(14).getCell(col).getStringCellValue();
		}
		assertEquals("H1H2H1H2", subTitles);
		assertEquals("Europe", sheet.getRow(15).getCell(1).getStringCellValue());
		// each main title spans its own sub rows
		assertEquals("Asia", sheet.getRow(18).getCell(1).getStringCellValue());
		// JP sits beside Asia on row index 18, after Europe's three rows from 15 to 17.
		assertEquals("JP", sheet.getRow(18).getCell(2).getStringCellValue());
		// the values sit under the sub titles, beside the sub rows
		assertEquals(0d, sheet.getRow(15).getCell(3).getNumericCellValue(), 0d);
		// Value 33, from grid row 3 and column 3, lands at row index 18, column 6.
		assertEquals(33d, sheet.getRow(18).getCell(6).getNumericCellValue(), 0d);
	}
}
