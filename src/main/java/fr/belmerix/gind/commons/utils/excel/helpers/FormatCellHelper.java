/*
 * Sets up spreadsheet cells for metamodel properties: each format method takes a sheet, a cell and
 * a property, then changes the cell's current style and may add a data validation covering only
 * that cell. The date-time and number formats are validated, the text format handles "id" cells
 * and fixed-value lists, and several other formats throw, log a warning or do nothing. The
 * workbook given to the constructor provides the creation helper used to register the date and
 * number display formats.
 */
package fr.belmerix.gind.commons.utils.excel.helpers;

import fr.belmerix.gind.modeler.metamodel.GJaxbMetaProperty;
import fr.belmerix.gind.models.generic.modeler.meta_model.MetaModelHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.formula.eval.FunctionEval;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormatCellHelper {

	private static Logger LOG = LoggerFactory.getLogger(FormatCellHelper.class);
	/**
	 * Used only for its creation helper, which registers the date-time and decimal display
	 * formats.
	 */
	private SXSSFWorkbook wb = null;

	public FormatCellHelper(SXSSFWorkbook wb) {
		super();
		this.wb = wb;
	}

	public void formatCheckboxCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
	}

	public void formatColorCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
	}

	public void formatDateCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
		throw new Exception("Not Implemented !!!");
	}

	public void formatDateTimeLocalCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{

		LOG.debug("prop " + prop.getName() + " is a date");
		CreationHelper createHelper = wb.getCreationHelper();
		// The display format is set on whatever style object the cell currently holds.
		cell.getCellStyle().setDataFormat(createHelper.createDataFormat().getFormat("YYYY-MM-dd HH:mm:ss"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		DataValidationHelper dvHelper = sheet.getDataValidationHelper();
		// The lower bound is parsed in the default time zone and turned into an Excel serial day
		// number by DateUtil, so the constraint compares numbers. The second formula is null
		// because GREATER_OR_EQUAL needs a single bound.
		DataValidationConstraint dvConstraint = dvHelper.createDateConstraint(DataValidationConstraint.OperatorType.GREATER_OR_EQUAL, "" + DateUtil.getExcelDate(sdf.parse("1900-01-01 00:00:00")), null, "");
		// The range starts and ends at this cell's row and column, so the rule covers this one
		// cell.
		CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex());
		DataValidation validation = dvHelper.createValidation(dvConstraint, addressList);
		validation.createErrorBox("Error on date value", "Date format is: YYYY-MM-dd HH:mm:ss");
		// With the error box shown, a date entered before the bound is refused and the format
		// message is displayed.
		validation.setShowErrorBox(true);
		sheet.addValidationData(validation);
	}

	public void formatEmailCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{

		throw new Exception("Not Implemented !!!");
	}

	public void formatFileCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
	}

	public void formatNumberCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{

		LOG.debug("prop " + prop.getName() + " is a number");
		// Numbers are right-aligned whether or not they have a decimal step.
		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);

		// The validation takes whole numbers, or decimals when the property has a step.
		int type = DataValidationConstraint.ValidationType.INTEGER;
		if (prop.isSetDecimal()) {
			type = DataValidationConstraint.ValidationType.DECIMAL;
		}

		DataValidationHelper dvHelper = sheet.getDataValidationHelper();

		if (prop.isSetDecimal()) {
			CreationHelper createHelper = wb.getCreationHelper();

			// String.format follows the default locale, so the decimal separator may be a comma
			// and is forced back to a dot. Every digit becomes "#". Example: decimal 0.01 under a
			// French locale gives "0,010000", which becomes "#.######".
			String format = String.format("%f", prop.getDecimal()).replaceAll("[0-9]", "#").replace(",", ".");
			LOG.debug("prop.getDecimal(): " + prop.getDecimal());
			LOG.debug("String.valueOf(prop.getDecimal()): " + String.valueOf(prop.getDecimal()));
			LOG.debug("format: " + format);
			cell.getCellStyle().setDataFormat(createHelper.createDataFormat().getFormat(format));
		}

		// A cell takes a single validation, so a min with a max makes one between-rule.
		if (prop.isSetMin() || prop.isSetMax()) {

			// With a min, the operator is BETWEEN when a max is also set and GREATER_OR_EQUAL
			// otherwise. Example: min 0 and max 10 give BETWEEN "0" and "10" with the message
			// "...greater or equal to 0 and less or equal to 10".
			if (prop.isSetMin()) {
				DataValidationConstraint dvConstraint = //
						dvHelper.createNumericConstraint(type, prop.isSetMax() ? DataValidationConstraint.OperatorType.BETWEEN : DataValidationConstraint.OperatorType.GREATER_OR_EQUAL,
								String.valueOf(prop.getMin()), prop.isSetMax() ? String.valueOf(prop.getMax()) : null);
				CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex());
				DataValidation validation = dvHelper.createValidation(dvConstraint, addressList);
				validation.createErrorBox("Error on numerical value", "Value must be greater or equal to " + prop.getMin() + (prop.isSetMax() ? " and less or equal to " + prop.getMax() : ""));
				validation.setShowErrorBox(true);
				sheet.addValidationData(validation);
			}

			// The min check keeps this branch for a max alone, so a cell with both bounds gets
			// only the BETWEEN rule added above.
			if (prop.isSetMax() && !prop.isSetMin()) {
				DataValidationConstraint dvConstraint = //
						dvHelper.createNumericConstraint(type, DataValidationConstraint.OperatorType.LESS_OR_EQUAL, String.valueOf(prop.getMax()), null);
				CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex());
				DataValidation validation = dvHelper.createValidation(dvConstraint, addressList);
				validation.createErrorBox("Error on numerical value", "Value must be less or equal to " + prop.getMax());
				validation.setShowErrorBox(true);
				sheet.addValidationData(validation);
			}
		}
	}

	public void formatPasswordCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
		throw new Exception("Not Implemented !!!");
	}

	public void formatRadioCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
		LOG.warn("Not Implemented !!!");
	}

	public void formatTableCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{

		if (prop.isSetObjectModel()) {

			// simple properties
			GJaxbMetaProperty simpleProp = MetaModelHelper.findMetaProperty("uncertainlyMode", //
					prop.getObjectModel().getMetaProperty());
			if (simpleProp != null) {

				MetaModelHelper.findMetaProperty("value", //
						prop.getObjectModel().getMetaProperty());
			}
		}
	}

	public void formatTextCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
		// A property named "id" becomes a grey, locked formula cell instead of a typed value.
		if (prop.getName().equals("id")) {
			cell.getCellStyle().setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_40_PERCENT.getIndex());
			cell.getCellStyle().setLocked(true);
			cell.setCellType(CellType.FORMULA);
			// Example: row index 4 gives the range B5:Z5. COUNTIF with "*" counts text cells
			// there, so the cell shows "node_excel_" plus a UUID once any text is in the row, and
			// is empty otherwise. The UUID is drawn once, here, and is fixed in the formula text.
			cell.setCellFormula("IF(COUNTIF(B" + (cell.getRowIndex() + 1) + ":Z" + (cell.getRowIndex() + 1) + ", \"*\") > 0,\"node_excel_" + UUID.randomUUID().toString() + "\", \"\")");

			LOG.debug("supp fnct: " + String.valueOf(FunctionEval.getSupportedFunctionNames()));
			LOG.debug("not supp fnct: " + String.valueOf(FunctionEval.getNotSupportedFunctionNames()));

			LOG.debug("f = " + cell.getCellFormula());
			LOG.debug("");

			// Column widths are in 1/256ths of a character, so 10000 is about 39 characters. This
			// sets both the id column and the next one.
			sheet.setColumnWidth(cell.getColumnIndex(), 10000);
			sheet.setColumnWidth(cell.getColumnIndex() + 1, 10000);
		}

		// Fixed values become a drop-down list on this one cell. No error box is set here.
		if (prop.isSetValues()) {
			if (prop.getValues().isSetFixedValues()) {
				LOG.debug("prop " + prop.getName() + " as fixed values: " + String.valueOf(prop.getValues().getFixedValues().getValue()));

				DataValidationHelper dvHelper = sheet.getDataValidationHelper();
				// Only each value's content string is kept for the list.
				List<String> values = prop.getValues().getFixedValues().getValue().stream().map(v -> v.getContent()).collect(Collectors.toList());
				String[] array = values.toArray(new String[values.size()]);
				DataValidationConstraint dvConstraint = dvHelper.createExplicitListConstraint(array);
				CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex());
				DataValidation dataValidation = dvHelper.createValidation(dvConstraint, addressList);
				sheet.addValidationData(dataValidation);
			}
		}
	}

	public void formatTextAreaCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
	}

	public void formatTimeCell(Sheet sheet, Cell cell, GJaxbMetaProperty prop) throws Exception{
		throw new Exception("Not Implemented !!!");
	}
}
