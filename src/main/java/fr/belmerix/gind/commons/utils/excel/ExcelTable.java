package fr.belmerix.gind.commons.utils.excel;

import fr.belmerix.gind.commons.utils.excel.helpers.FontHelper;
import fr.belmerix.gind.commons.utils.excel.helpers.StyleHelper;
import fr.belmerix.gind.commons.utils.excel.helpers.TableInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.formula.SheetNameFormatter;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Writes one titled table onto a sheet of a streaming workbook: an optional title, optional column
 * and row headers, then the values with their borders. setValue returns the table's
 * size as a TableInfo. The sheet must be an SXSSFSheet, because the header code casts it to one.
 */
public class ExcelTable {

	private SXSSFWorkbook wb = null;

	private Sheet sheet = null;

	private String name = null;

	private Font titleFont = null;

	private Short headerRowBackgroundColor = HSSFColor.HSSFColorPredefined.PALE_BLUE.getIndex();

	private Short headerColBackgroundColor = HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex();

	/**
	 * Maps a cell value to a palette colour index. Lookup uses the value's equals and hashCode,
	 * and values without an entry get white.
	 */
	private Map<Object, Short> valueBackgroundColor = new HashMap<Object, Short>();

	public ExcelTable(SXSSFWorkbook wb, Sheet sheet, String name) {
		this.sheet = sheet;
		this.name = name;
		this.wb = wb;
		this.titleFont = FontHelper.createFont(wb, "IMPACT", (short) 14, true, true, HSSFColor.HSSFColorPredefined.VIOLET.getIndex());
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	public Short getHeaderRowBackgroundColor() {
		return headerRowBackgroundColor;
	}

	public void setHeaderRowBackgroundColor(Short headerRowBackgroundColor) {
		this.headerRowBackgroundColor = headerRowBackgroundColor;
	}

	public Short getHeaderColBackgroundColor() {
		return headerColBackgroundColor;
	}

	public void setHeaderColBackgroundColor(Short headerColBackgroundColor) {
		this.headerColBackgroundColor = headerColBackgroundColor;
	}

	/**
	 * This returns the live map, so changes made through it apply to later setValue calls.
	 */
	public Map<Object, Short> getValueBackgroundColor() {
		return valueBackgroundColor;
	}

	// Add a mapping between a value and a specific background color for the cell.
	public void addValueBackgroundColor(Object value, Short valueBackgroundColor) {
		this.valueBackgroundColor.put(value, valueBackgroundColor);
	}

	/**
	 * A null header list is treated as "no headers".
	 */
	public TableInfo setValue(int indexStartRow, int indexStartCol, List<String> headerColumns, List<String> headerRows, Object[][] val) throws Exception {
		return setValue(indexStartRow, indexStartCol, headerColumns, headerRows, val, null);
	}

	/*
	 * Set a specific value into a specifil cell and add a table to the sheet.
	 * 
	 * @param int indexStartRow
	 * 
	 * @param int indexStartCol
	 * 
	 * @param List<String> headerColumns
	 * 
	 * @param List<String> headerRows
	 * 
	 * @param Object[][] val
	 * 
	 * @param String refTableName : optionnal.
	 */
	public TableInfo setValue(int indexStartRow, int indexStartCol, List<String> headerColumns, List<String> headerRows, Object[][] val, String refTableName)
			throws Exception {
		List<Entry<String, List<Object>>> headerColumnsMap = new ArrayList<Entry<String, List<Object>>>();
		List<Entry<String, List<Object>>> headerRowsMap = new ArrayList<Entry<String, List<Object>>>();
		// Each flat header becomes an entry with a null value, which the header generators treat
		// as a single cell with no sub titles.
		if (headerColumns != null) {
			headerColumns.forEach(header -> {
				headerColumnsMap.add(new AbstractMap.SimpleEntry<String, List<Object>>(header, null));
			});
		}
		if (headerRows != null) {
			headerRows.forEach(header -> {
				headerRowsMap.add(new AbstractMap.SimpleEntry<String, List<Object>>(header, null));
			});
		}
		return setValueUsingComplexHeaders(indexStartRow, indexStartCol, headerColumnsMap, headerRowsMap, val, refTableName);
	}

	/*
	 * Set a specific value into a specifil cell and add a table to the sheet.
	 * 
	 * @param int indexStartRow
	 * 
	 * @param int indexStartCol
	 * 
	 * @param List<Map.Entry<String, List<Object>>> headerColumns
	 * 
	 * @param List<Map.Entry<String, List<Object>>> headerRows
	 * 
	 * @param Object[][] val
	 * 
	 * @param String refTableName : optionnal.
	 */
	public TableInfo setValueUsingComplexHeaders(int indexStartRow, int indexStartCol, List<Map.Entry<String, List<Object>>> headerColumns,
			List<Map.Entry<String, List<Object>>> headerRows, Object[][] val, String refTableName) throws Exception {
		// The start indices are 1-based and POI indices are 0-based, hence the decrement below.
		// For example, indexStartRow 1 writes to row 0.
		int currentIndexRow = indexStartRow;
		int currentIndexCol = indexStartCol;
		int currentValIndexRow;
		int currentValIndexCol;

		currentIndexRow--;
		currentIndexCol--;

		int width = 0;
		int height = 0;
		Row nextRow = null;

		// add table name if necessary
		if (name != null) {
			// In a streaming sheet, rows that have already been flushed are no longer returned,
			// and they cannot be created again. The table must therefore start inside the rows
			// still held in memory.
			nextRow = sheet.getRow(currentIndexRow);
			if (nextRow == null) {
				nextRow = sheet.createRow(currentIndexRow);
			}

			CellStyle style = StyleHelper.createCellStyle(wb, titleFont, null, null);
			Cell cell = nextRow.createCell(currentIndexCol);
			cell.setCellValue(name);
			cell.setCellStyle(style);
			// The headers start two rows below the title, leaving one empty row between them.
			currentIndexRow += 2;
			height += 3; // table name occupies 3 rows.
		}

		// This is never below 1, even with no row headers. It is both the column shift for the
		// column headers and part of the value column offset.
		int depthHeaderRow = findDepth(headerRows);

		// find and set complexe column headers
		if (!headerColumns.isEmpty()) {
			nextRow = sheet.getRow(currentIndexRow);
			if (nextRow == null) {
				nextRow = sheet.createRow(currentIndexRow);
			}
			height++;
			int currentHeaderIndexCol = currentIndexCol;
			if (!headerRows.isEmpty()) {
				// generate an extra cell to have an empty top left cell before headerColumns
				currentHeaderIndexCol = currentIndexCol + depthHeaderRow;
			}
			// This returns the first row after the column header block, and the row headers and
			// values start there.
			currentIndexRow = generateHeaderColumnsFromMap(headerColumns, nextRow, currentIndexRow, currentHeaderIndexCol);
		}

		// find and set complexe row headers
		if (!headerRows.isEmpty()) {
			height = generateHeaderRowsFromMap(headerRows, currentIndexCol, height, currentIndexRow);
			width++;
		}

		currentValIndexRow = currentIndexRow;
		// With no row headers this is the start column. With flat row headers it is the start
		// column plus 1, after the increment below.
		currentValIndexCol = currentIndexCol + depthHeaderRow - 1;

		// Set values with their borders.
		if (val != null) {
			if (headerRows.size() > 0) {
				currentValIndexCol += 1;
			}

			List<Cell> lastRow = new ArrayList<Cell>();
			List<Cell> firstCol = new ArrayList<Cell>();
			List<Cell> lastCol = new ArrayList<Cell>();

			String startCellColRef = null;
			String startCellRowRef = null;
			String endCellColRef = null;
			String endCellRowRef = null;
			int maxWidth = 0;
			int maxHeight = 0;
			Map<String, CellStyle> styles = new HashMap<String, CellStyle>();

			for (int i = 0; i < val.length; i++) {
				if (val.length > maxHeight) {
					maxHeight = val.length;
				}
				for (int j = 0; j < val[i].length; j++) {
					if (val[i].length > maxWidth) {
						maxWidth = val[i].length;
					}
					nextRow = sheet.getRow(currentValIndexRow + i);
					if (nextRow == null) {
						nextRow = sheet.createRow(currentValIndexRow + i);
					}
					if (nextRow != null) {
						Cell cell = nextRow.createCell(currentValIndexCol + j);
						Object value = val[i][j];
						Short cellBackgroundColor = HSSFColor.HSSFColorPredefined.WHITE.getIndex();
						if (valueBackgroundColor.get(value) != null) {
							cellBackgroundColor = valueBackgroundColor.get(value);
						}

						// A workbook holds a limited number of styles, so cells of the same colour in
						// the same place (first column, last row, last column or none) share one style,
						// and the border changes made later to edge cells stay on cells of that edge.
						String styleKey = cellBackgroundColor + " " + (j == 0) + " " + (i == val.length - 1) + " " + (j == val[i].length - 1);
						CellStyle style = styles.get(styleKey);
						if (style == null) {
							style = StyleHelper.createCellStyle(wb, null, null, cellBackgroundColor);
							styles.put(styleKey, style);
						}
						cell.setCellStyle(style);
						StyleHelper.addBorderToStyle(cell.getCellStyle(), null, BorderStyle.THIN, null, BorderStyle.THIN);

						// The style is set before this call, so the colour chosen above is already
						// in place.
						ExcelSheet.insertValueIntoCell(sheet, cell, value, (currentValIndexCol + j));

						/*
						 * Get first cell of the table to generate the reference.
						 */
						if (i == 0 && j == 0) {
							// Converts a 0-based column index to letters, for example 0 to "A" and
							// 27 to "AB". The row number gets 1 added because A1 references are
							// 1-based.
							startCellColRef = CellReference.convertNumToColString(cell.getColumnIndex());
							startCellRowRef = String.valueOf(cell.getRow().getRowNum() + 1);
						}

						/*
						 * Get a list of the last row, first column and last columns cells to update their borders.
						 */
						if (i == val.length - 1) {
							lastRow.add(cell);
						}
						if (j == 0) {
							firstCol.add(cell);
						}
						if (j == val[i].length - 1) {
							lastCol.add(cell);

							/*
							 * Get last cell of the table to generate the reference.
							 */
							if (i == val.length - 1) {
								endCellColRef = CellReference.convertNumToColString(cell.getColumnIndex());
								endCellRowRef = String.valueOf(cell.getRow().getRowNum() + 1);
							}
						}
					}
				}
				// When val has at least one row, this replaces the width and height built from the
				// headers. For example, a 3x4 array gives width 5 and height 4. An empty array
				// keeps the header-derived values.
				width = maxWidth + 1;
				height = maxHeight + 1;
			}

			/*
			 * Set borders for the first column (only if there are no row headers),
			 * the last row and the last column of the table.
			 */
			if (headerRows.isEmpty()) {
				for (Cell cell : firstCol) {
					StyleHelper.addBorderToStyle(cell.getCellStyle(), BorderStyle.MEDIUM, null, null, null);
				}
			}
			for (Cell cell : lastRow) {
				StyleHelper.addBorderToStyle(cell.getCellStyle(), null, null, null, BorderStyle.MEDIUM);
			}
			for (Cell cell : lastCol) {
				StyleHelper.addBorderToStyle(cell.getCellStyle(), null, BorderStyle.MEDIUM, null, null);
			}

			/*
			 * Set a defined name if the parameter is provided.
			 */
			if (refTableName != null) {
				Name reference = wb.createName();
				reference.setNameName(refTableName);
				// This produces an absolute range such as "Sheet1!$C$5:$F$7", with the sheet name
				// quoted when it needs it ("'My sheet'!$C$5:$F$7"). Defined names must be unique
				// within the workbook.
				String referenceString = SheetNameFormatter.format(sheet.getSheetName()) + "!$" + startCellColRef + "$" + startCellRowRef + ":$" + endCellColRef + "$" + endCellRowRef;
				reference.setRefersToFormula(referenceString);
			}
		}

		return new TableInfo(width, height);
	}

	private int findDepth(List<Entry<String, List<Object>>> headerRows) {
		int depth = findDepthRecursively(headerRows, 0, 0);
		if (depth == 0) {
			depth = 1;
		}
		return depth;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int findDepthRecursively(List<Map.Entry<String, List<Object>>> headerRows, int depth, int depthMax) {
		if (!headerRows.isEmpty()) {
			if (depthMax < (++depth)) {
				depthMax = depth;
			}
			for (Entry<String, List<Object>> branch : headerRows) {
				if (branch.getValue() != null && (branch.getValue() instanceof java.util.List)) {
					return findDepthRecursively((List<Map.Entry<String, List<Object>>>) (List) branch.getValue(), depth, depthMax);
				}
			}
		}
		return depthMax;
	}

	private int findNumberOfLeafs(List<Entry<String, List<Object>>> headerRows) {
		return findNumberOfLeafsRecursively(headerRows, 0, 0);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int findNumberOfLeafsRecursively(List<Map.Entry<String, List<Object>>> headerRows, int leaf, int leafMax) {
		for (Entry<String, List<Object>> branch : headerRows) {
			if (branch.getValue() != null && !branch.getValue().isEmpty() && (branch.getValue() instanceof java.util.List)) {
				leafMax = findNumberOfLeafsRecursively((List<Map.Entry<String, List<Object>>>) (List) branch.getValue(), leaf, leafMax);
			} else {
				if (leafMax < (++leaf)) {
					leafMax = leaf;
				}
			}
		}

		return leafMax;
	}

	@SuppressWarnings("unchecked")
	private int generateHeaderRowsFromMap(List<Entry<String, List<Object>>> headerRows, int currentIndexCol, int height, int currentHeaderIndexRow) {
		Cell first = null;
		Cell end = null;
		int startCurrentHeaderIndexRow = currentHeaderIndexRow;
		int startCurrentHeaderIndexCol = currentIndexCol;
		for (Entry<String, List<Object>> header : headerRows) {
			if (header.getValue() == null) {
				// create and format cell (into the first column only).
				CellStyle style = StyleHelper.createCellStyle(wb, null, null, headerRowBackgroundColor);
				StyleHelper.addBorderToStyle(style, BorderStyle.MEDIUM, BorderStyle.MEDIUM, null, null);
				Row nextRow = sheet.getRow(currentHeaderIndexRow);
				if (nextRow == null) {
					nextRow = sheet.createRow(currentHeaderIndexRow);
				}
				height++;
				currentHeaderIndexRow++;
				Cell cell = nextRow.createCell(currentIndexCol);
				// On a streaming sheet, autoSizeColumn fails for a column that is not tracked for
				// auto-sizing, which is why it is guarded here.
				if (((SXSSFSheet) sheet).isColumnTrackedForAutoSizing(currentIndexCol)) {
					sheet.autoSizeColumn(currentIndexCol);
				}
				cell.setCellValue(header.getKey());
				cell.setCellStyle(style);
				StyleHelper.addBorderToStyle(cell.getCellStyle(), null, null, null, BorderStyle.THIN);

				/*
				 * Get first cell to update its border later (to get the top right corner cell).
				 */
				if (first == null) {
					first = cell;
				}
				/*
				 * Get the last one to edit its border later (to get the bottom right corner cell).
				 */
				if (header.equals(headerRows.get(headerRows.size() - 1))) {
					end = cell;
				}
			} else {
				// create and format cell (into the first column only).
				CellStyle style = StyleHelper.createCellStyle(wb, null, null, headerRowBackgroundColor);
				StyleHelper.addBorderToStyle(style, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
				Row nextRow = sheet.getRow(currentHeaderIndexRow);
				if (nextRow == null) {
					nextRow = sheet.createRow(currentHeaderIndexRow);
				}

				// This counts the leaves of this header alone, so it spans its own sub rows, merged
				// when there is more than one.
				int leafs = findNumberOfLeafs(Arrays.asList(header));

				if (leafs > 1) {
					sheet.addMergedRegion(new CellRangeAddress(currentHeaderIndexRow, currentHeaderIndexRow + leafs - 1, currentIndexCol, currentIndexCol));
				}

				for (int i = 0; i < leafs; i++) {
					nextRow = sheet.getRow(currentHeaderIndexRow);
					if (nextRow == null) {
						nextRow = sheet.createRow(currentHeaderIndexRow);
					}
					currentHeaderIndexRow++;
					Cell cell = nextRow.createCell(currentIndexCol);
					// Unlike the flat branch, this call is unguarded, so nested headers require
					// the column to be tracked for auto-sizing.
					sheet.autoSizeColumn(currentIndexCol);
					// The key is written to every row of the merged block, but only the top cell
					// is shown.
					cell.setCellValue(header.getKey());
					cell.setCellStyle(style);
					StyleHelper.addBorderToStyle(cell.getCellStyle(), null, null, null, BorderStyle.THIN);

					/*
					 * Get first cell to update its border later (to get the top right corner cell).
					 */
					if (first == null) {
						first = cell;
					}
					/*
					 * Get the last one to edit its border later (to get the bottom right corner cell).
					 */
					if (header.equals(headerRows.get(headerRows.size() - 1))) {
						StyleHelper.addBorderToStyle(cell.getCellStyle(), null, null, null, BorderStyle.MEDIUM);
						end = cell;
					}
				}
				height += leafs;
			}
		}

		startCurrentHeaderIndexCol++;
		// create and format cells (into embedded columns.).
		for (Entry<String, List<Object>> header : headerRows) {
			if (header.getValue() != null) {
				for (Object h : header.getValue()) {
					// Children that are not entries are skipped and take no row.
					if (h instanceof Map.Entry) {
						Entry<String, List<Object>> entry = (Entry<String, List<Object>>) h;
						CellStyle style = StyleHelper.createCellStyle(wb, null, HorizontalAlignment.CENTER, headerRowBackgroundColor);
						StyleHelper.addBorderToStyle(style, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
						Row nextRow = sheet.getRow(startCurrentHeaderIndexRow);
						if (nextRow == null) {
							nextRow = sheet.createRow(startCurrentHeaderIndexRow);
						}
						startCurrentHeaderIndexRow++;
						Cell cell = nextRow.createCell(startCurrentHeaderIndexCol);
						sheet.autoSizeColumn(startCurrentHeaderIndexCol);
						cell.setCellValue(entry.getKey());
						cell.setCellStyle(style);

						/*
						 * Get first cell to update its border later (to get the top right corner cell).
						 */
						if (first == null) {
							first = cell;
						}
						/*
						 * Get the last one to edit its border later (to get the bottom right corner cell).
						 */
						if (h == header.getValue().get(header.getValue().size() - 1)) {
							end = cell;
						}
					}
				}
			}
		}
		/*
		 * Add borders to update matching corner cells.
		 */
		if (first != null) {
			StyleHelper.addBorderToStyle(first.getCellStyle(), BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM, null);
		}
		if (end != null) {
			StyleHelper.addBorderToStyle(end.getCellStyle(), BorderStyle.MEDIUM, BorderStyle.MEDIUM, null, BorderStyle.MEDIUM);
		}

		return height;
	}

	/**
	 * Each header starts right after the last column of the previous one: a flat header spans one
	 * column, a header with sub titles one column per sub title. The method returns the row after
	 * the header block: initial + 1 for flat headers only, and initial + 2 once any header has sub
	 * titles.
	 */
	private int generateHeaderColumnsFromMap(List<Entry<String, List<Object>>> headerColumns, Row initialRow, int initialHeaderIndexRow, int initialHeaderIndexCol) {
		Cell first = null;
		Cell end = null;
		int shift = 0;
		int lastRow = initialHeaderIndexRow;
		for (Entry<String, List<Object>> header : headerColumns) {
			Row nextRow = initialRow;
			int currentHeaderIndexRow = initialHeaderIndexRow;
			int currentHeaderIndexCol = initialHeaderIndexCol + shift;
			shift += header.getValue() == null ? 1 : header.getValue().size();
			if (header.getValue() == null) {
				// create and format cell (into the first row only).
				CellStyle style = StyleHelper.createCellStyle(wb, null, HorizontalAlignment.CENTER, headerColBackgroundColor);
				StyleHelper.addBorderToStyle(style, null, null, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
				Cell cell = nextRow.createCell(currentHeaderIndexCol);
				if (((SXSSFSheet) sheet).isColumnTrackedForAutoSizing(currentHeaderIndexCol)) {
					sheet.autoSizeColumn(currentHeaderIndexCol);
				}
				currentHeaderIndexCol++;
				cell.setCellValue(header.getKey());
				cell.setCellStyle(style);
				StyleHelper.addBorderToStyle(cell.getCellStyle(), null, BorderStyle.THIN, null, null);

				/*
				 * Get first cell to update its border later (to get the top left corner cell).
				 */
				if (first == null) {
					first = cell;
				}
				/*
				 * Get the last one to edit its border later (to get the top right corner cell).
				 */
				if (header.equals(headerColumns.get(headerColumns.size() - 1))) {
					end = cell;
				}
				// This skips the merge and the lastRow update below, so flat headers leave lastRow
				// at the first header row.
				continue;
			} else {
				// create and format cells (with their sub titles).
				for (int col = 0; col < header.getValue().size(); col++) {
					CellStyle style = StyleHelper.createCellStyle(wb, null, HorizontalAlignment.CENTER, headerColBackgroundColor);
					StyleHelper.addBorderToStyle(style, null, null, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
					Cell cell = nextRow.createCell(currentHeaderIndexCol + col);
					sheet.autoSizeColumn(currentHeaderIndexCol + col);
					cell.setCellValue(header.getKey());
					cell.setCellStyle(style);
					StyleHelper.addBorderToStyle(cell.getCellStyle(), null, BorderStyle.THIN, null, null);

					/*
					 * Get first cell to update its border later (to get the top left corner cell).
					 */
					if (first == null) {
						first = cell;
					}
					/*
					 * Get the last one to edit its border later (to get the top right corner cell).
					 */
					if (col == header.getValue().size() - 1) {
						end = cell;
					}
				}
				if (first != null) {
					StyleHelper.addBorderToStyle(first.getCellStyle(), BorderStyle.MEDIUM, null, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
				}
				if (end != null) {
					StyleHelper.addBorderToStyle(end.getCellStyle(), null, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
				}
				if (header.getValue().size() > 1) {
					// The main title is merged across the columns of its sub titles when there is
					// more than one.
					sheet.addMergedRegion(new CellRangeAddress(currentHeaderIndexRow, currentHeaderIndexRow, currentHeaderIndexCol, currentHeaderIndexCol + header.getValue().size() - 1));
				}

				currentHeaderIndexRow++;
				nextRow = sheet.getRow(currentHeaderIndexRow);
				if (nextRow == null) {
					nextRow = sheet.createRow(currentHeaderIndexRow);
				}

				// This resets first and end so the sub title row gets its own corner borders.
				// After the loop they hold the last header's sub title corners.
				first = null;
				end = null;

				// Generate sub titles cell.
				for (Object h : header.getValue()) {
					// create and format cells (into the second row).
					CellStyle style = StyleHelper.createCellStyle(wb, null, HorizontalAlignment.CENTER, headerColBackgroundColor);
					StyleHelper.addBorderToStyle(style, null, null, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
					Cell cell = nextRow.createCell(currentHeaderIndexCol);
					sheet.autoSizeColumn(currentHeaderIndexCol);
					currentHeaderIndexCol++;
					cell.setCellValue(h.toString());
					cell.setCellStyle(style);
					StyleHelper.addBorderToStyle(cell.getCellStyle(), null, BorderStyle.THIN, null, null);

					/*
					 * Get first cell to update its border later (to get the 2nd top left corner cell).
					 */
					if (first == null) {
						first = cell;
					}
					/*
					 * Get the last one to edit its border later (to get te 2nd top right corner cell).
					 */
					if (h == header.getValue().get(header.getValue().size() - 1)) {
						end = cell;
					}
				}
				if (first != null) {
					StyleHelper.addBorderToStyle(first.getCellStyle(), BorderStyle.MEDIUM, null, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
				}
				if (end != null) {
					StyleHelper.addBorderToStyle(end.getCellStyle(), null, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
				}
			}


			/*
			 * If there is more than 1 main title and this header has a single empty sub title,
			 * merge its cell from the first row to the second row.
			 */
			if (headerColumns.size() > 1 && header.getValue() != null && header.getValue().size() == 1 && header.getValue().get(0).toString().trim().isEmpty()) {
				// The column index has already moved past the sub title, so subtracting 1 targets
				// it. The blank sub title and its main title are merged into one cell two rows
				// tall.
				sheet.addMergedRegion(new CellRangeAddress(currentHeaderIndexRow - 1, currentHeaderIndexRow, currentHeaderIndexCol - 1, currentHeaderIndexCol - 1));
				sheet.autoSizeColumn(currentHeaderIndexCol - 1);
			}
			lastRow = currentHeaderIndexRow;
		}

		if (first != null) {
			StyleHelper.addBorderToStyle(first.getCellStyle(), BorderStyle.MEDIUM, null, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
		}
		if (end != null) {
			StyleHelper.addBorderToStyle(end.getCellStyle(), null, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
		}

		lastRow++;

		return lastRow;
	}
}
