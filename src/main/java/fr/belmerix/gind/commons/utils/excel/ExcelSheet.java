package fr.belmerix.gind.commons.utils.excel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelSheet {

    private Sheet sh = null;
    private SXSSFWorkbook wb = null;

    public static List<HSSFColorPredefined> LIGHT_COLORS = Arrays.asList(HSSFColorPredefined.LIGHT_BLUE, HSSFColorPredefined.LIGHT_CORNFLOWER_BLUE, HSSFColorPredefined.LIGHT_GREEN, HSSFColorPredefined.LIGHT_ORANGE,
            HSSFColorPredefined.LIGHT_TURQUOISE, HSSFColorPredefined.LIGHT_YELLOW);

    public static HSSFColorPredefined getRandomLightColor() {
        // The upper bound is exclusive, so the index stays within 0 to size minus one.
        return LIGHT_COLORS.get(ThreadLocalRandom.current().nextInt(0, LIGHT_COLORS.size()));
    }

    public ExcelSheet(SXSSFWorkbook wb, Sheet sh) {
        this.sh = sh;
        this.wb = wb;
    }

    public SXSSFWorkbook getWb() {
        return wb;
    }

    public Sheet getSh() {
        return sh;
    }
    
    public ExcelTable addTable(String name) {
        return new ExcelTable(wb, sh,  name);
    }

    /**
     * Add a cell
     * 
     * @param value the value to insert
     * @param row the row index
     * @param col the column index
     * @return the created cell
     * @throws Exception if the value type is not supported
     */
    public Cell addCell(Object value, int row, int col) throws Exception {
        Row nextRow = getRow(row);
        // createCell replaces any cell already at this column, dropping its value and style.
        Cell cell = nextRow.createCell(col);
        insertValueIntoCell(sh, cell, value, col);
        return cell;
    }

    /**
     * Add a cell
     * 
     * @param value the value to insert
     * @param row the row index
     * @param col the column index
     * @param style the style to apply
     * @return the created cell
     * @throws Exception if the value type is not supported
     */
    public Cell addCell(Object value, int row, int col, CellStyle style) throws Exception {
        Cell cell = addCell(value, row, col);
        cell.setCellStyle(style);
        return cell;
    }

    /**
     * Add a cell spanning several rows and columns (merged if necessary), all covered cells sharing the given style
     * 
     * @param value the value to insert in the first cell
     * @param row the first row index
     * @param col the first column index
     * @param height the number of rows covered
     * @param width the number of columns covered
     * @param style the style to apply
     * @return the first cell
     * @throws Exception if the value type is not supported
     */
    public Cell addCell(Object value, int row, int col, int height, int width, CellStyle style) throws Exception {
        Cell lastCell = null;
        Cell firstCell = null;
        // height counts rows and width counts columns; for example, row 2, col 1, height 2, width
        // 3 fills rows 2 to 3 and columns 1 to 3.
        for (int i = row; i < row + height; i++) {
            for (int j = col; j < col + width; j++) {
                // Every covered cell is created and styled so borders and fills cover the whole
                // merged block, not just its first cell.
                lastCell = addCell("", i, j);
                lastCell.setCellStyle(style);
                if (i == row && j == col) {
                    // This overwrites the empty string in the first cell; a null value leaves that
                    // empty string in place.
                    insertValueIntoCell(sh, lastCell, value, j);
                    firstCell = lastCell;
                }
            }
        }
        // POI rejects a merged region of a single cell, so merging happens only when the block
        // spans two or more cells.
        if (width > 1 || height > 1) {
            sh.addMergedRegion(new CellRangeAddress(row, row + (height - 1), col, col + (width - 1)));
        }
        // If width or height is zero or negative, no cell is created and null is returned.
        return firstCell;
    }

    public Row getRow(int row) {
        // The sheet returns null for a row that was never created.
        Row nextRow = sh.getRow(row);
        if (nextRow == null) {
            nextRow = sh.createRow(row);
        }
        return nextRow;
    }

    /**
     * Insert the object in the given cell
     * 
     * @param sheet the sheet containing the cell
     * @param cell the target cell
     * @param value the value to insert (ignored if null)
     * @param currentCol the column index of the cell
     * @throws Exception if the value type is not supported
     */
    public static void insertValueIntoCell(Sheet sheet, Cell cell, Object value, int currentCol) throws Exception {
        if (value != null) {
            if (value instanceof String) {
                cell.setCellValue((String) value);
            } else if (value instanceof Double) {
                // POI stores every number as a double, so Integer and Long values are widened.
                cell.setCellValue(((Double) value).doubleValue());
            } else if (value instanceof Integer) {
                cell.setCellValue(((Integer) value).intValue());
            } else if (value instanceof Long) {
                cell.setCellValue(((Long) value).longValue());
            } else {
                // Any other type throws, including Float, Boolean and Date.
                throw new Exception("Impossible to insert this type of value: " + value.getClass());
            }
        }
    }

}
