/*
 * Tests the workbook an ExcelModelWriter produces, reopened with POI. The tests expect one
 * protected sheet per concept, named like Territory - City, with a category row above a header
 * row, one row per node and blank editable template rows. Cell formats and data validations follow
 * each property's form type, bounds and fixed values. export serialises the workbook to bytes and
 * reopens them; rowText and validationsOfRow turn rows and validations into strings and maps that
 * the assertions compare.
 */
package fr.belmerix.gind.commons.utils.excel;

import static fr.belmerix.gind.commons.utils.excel.example.ExportImportExample.createMetaModel;
import static fr.belmerix.gind.commons.utils.excel.example.ExportImportExample.createNode;
import static fr.belmerix.gind.commons.utils.excel.example.ExportImportExample.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConceptType;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbFormtypeType;
import fr.belmerix.gind.modeler.metamodel.GJaxbMetaProperty;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.models.generic.modeler.meta_model.MetaModelHelper;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint.OperatorType;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelModelWriterTest {

	/**
	 * Reads the written bytes back with XSSFWorkbook, so the tests check the saved file rather
	 * than the writer's in-memory objects.
	 */
	private static XSSFWorkbook export(GJaxbEffectiveMetaModel mm, GJaxbGenericModel model) throws Exception {
		return new XSSFWorkbook(new ByteArrayInputStream(new ExcelModelWriter(mm).writeInByteArray(model).toByteArray()));
	}

	/**
	 * Joins the text of the first cols cells, with a | after each; a missing cell throws a
	 * NullPointerException, so calling it also checks that those cells exist.
	 */
	private static String rowText(Row row, int cols) {
		StringBuilder text = new StringBuilder();
		for (int col = 0; col < cols; col++) {
			text.append(row.getCell(col).toString()).append("|");
		}
		return text.toString();
	}

	@Test
	public void exportWritesOneProtectedSheetPerConcept() throws Exception {
		GJaxbEffectiveMetaModel mm = createMetaModel();
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(createNode("paris", mm.getEffectiveConcept().get(0), "Paris", point(48.5f, -1.5f, 35f), null));
		model.getNode().get(0).getProperty().add(GenericModelHelper.createProperty("population", "2102650"));
		model.getNode().add(createNode("centre", mm.getEffectiveConcept().get(1), "Centre", point(48.5f, 2.25f, 0f), 1500f));

		XSSFWorkbook wb = export(mm, model);
		// City and Zone: two concepts give two sheets.
		assertEquals(2, wb.getNumberOfSheets());

		XSSFSheet city = wb.getSheet("Territory - City");
		assertTrue(city.getProtect());
		// The two top rows, categories and headers, are frozen.
		assertEquals(2, city.getPaneInformation().getHorizontalSplitPosition());
		assertEquals("Node|General|Figures|Geolocalization|", rowText(city.getRow(0), 4));
		// Geolocalization spans the three coordinate columns D to F; each category title sits
		// above its own group of columns.
		assertEquals("D1:F1", city.getMergedRegion(0).formatAsString());
		assertEquals("id|name|population|Latitude|Longitude|Altitude|", rowText(city.getRow(1), 6));
		assertEquals("paris|Paris|2102650|48.5|-1.5|35.0|", rowText(city.getRow(2), 6));
		// 30 blank editable rows whose id is a formula, then the bottom border row
		for (int row = 3; row < 33; row++) {
			// Every template row gets an id formula, so an id appears once the user types into
			// that row.
			assertEquals(CellType.FORMULA, city.getRow(row).getCell(0).getCellTypeEnum());
			// Data cells are unlocked, so they stay editable on the protected sheet.
			assertFalse(city.getRow(row).getCell(1).getCellStyle().getLocked());
		}
		// Row 33 holds only the bottom border, with no id formula.
		assertEquals(CellType.BLANK, city.getRow(33).getCell(0).getCellTypeEnum());
		// 2 header rows + 1 node row + 30 template rows + 1 border row = 34.
		assertEquals(34, city.getPhysicalNumberOfRows());

		XSSFSheet zone = wb.getSheet("Territory - Zone");
		assertEquals("id|name|Radius|Latitude|Longitude|Altitude|", rowText(zone.getRow(1), 6));
		// Zone's radius column takes the header Radius, and 1500 prints as 1500.0.
		assertEquals("centre|Centre|1500.0|48.5|2.25|0.0|", rowText(zone.getRow(2), 6));
	}

	/**
	 * The validations of the cells of this row, by column.
	 */
	private static Map<Integer, DataValidation> validationsOfRow(XSSFSheet sheet, int row) {
		// Keyed by the first column of each validation's first range, so if two validations start
		// on the same cell, only the last one is kept.
		Map<Integer, DataValidation> res = new HashMap<>();
		for (DataValidation validation : sheet.getDataValidations()) {
			// Keeps only the validations whose first range starts on this row; the tests pass 2,
			// the first data row.
			if (validation.getRegions().getCellRangeAddress(0).getFirstRow() == row) {
				res.put(validation.getRegions().getCellRangeAddress(0).getFirstColumn(), validation);
			}
		}
		return res;
	}

	@Test
	public void exportFormatsAndValidatesCellsByType() throws Exception {
		GJaxbEffectiveMetaModel mm = createMetaModel();
		GJaxbEffectiveConceptType city = mm.getEffectiveConcept().get(0);
		// population is index 1 of City's properties; giving it a max makes it validate with a
		// less-or-equal rule.
		city.getMetaProperty().get(1).setMax(100f);
		GJaxbMetaProperty status = MetaModelHelper.createMetaProperty("status", GJaxbFormtypeType.TEXT, "General");
		status.setValues(new GJaxbMetaProperty.Values());
		status.getValues().setFixedValues(new GJaxbMetaProperty.Values.FixedValues());
		for (String content : new String[] { "capital", "town" }) {
			GJaxbMetaProperty.Values.FixedValues.Value value = new GJaxbMetaProperty.Values.FixedValues.Value();
			value.setContent(content);
			status.getValues().getFixedValues().getValue().add(value);
		}
		city.getMetaProperty().add(status);
		// The 0.1 step goes with the DECIMAL rule asserted below, where population gets INTEGER.
		city.getMetaProperty().add(MetaModelHelper.createNumberProperty("area", "Figures", 1f, 100f, 0.1f));

		XSSFSheet sheet = export(mm, new GJaxbGenericModel()).getSheet("Territory - City");
		// Columns follow the categories: the General properties name and status come before the
		// Figures ones, even though status was added last.
		assertEquals("id|name|status|population|area|Latitude|", rowText(sheet.getRow(1), 6));
		// Keyed by column: status at 2, population at 3 and area at 4 are the only cells with
		// rules; name and the coordinates have none.
		Map<Integer, DataValidation> validations = validationsOfRow(sheet, 2);

		// Column 2 is status; its fixed values become an explicit dropdown list, in their list
		// order.
		assertEquals("[capital, town]", Arrays.toString(validations.get(2).getValidationConstraint().getExplicitListValues()));
		// a whole number with only a max: no min validation on this cell
		assertEquals(ValidationType.INTEGER, validations.get(3).getValidationConstraint().getValidationType());
		assertEquals(OperatorType.LESS_OR_EQUAL, validations.get(3).getValidationConstraint().getOperator());
		assertEquals("100.0", validations.get(3).getValidationConstraint().getFormula1());
		// a min and a max make one between-rule: a cell takes a single validation
		assertEquals(ValidationType.DECIMAL, validations.get(4).getValidationConstraint().getValidationType());
		assertEquals(OperatorType.BETWEEN, validations.get(4).getValidationConstraint().getOperator());
		assertEquals("1.0 100.0", validations.get(4).getValidationConstraint().getFormula1() + " " + validations.get(4).getValidationConstraint().getFormula2());
		// coordinates take any value, with five decimals
		assertEquals(3, validations.size());
		assertEquals("#.######", sheet.getRow(2).getCell(5).getCellStyle().getDataFormatString());
		// On the first data row, the id formula counts the text cells from B to Z and writes a
		// node_excel_ id only when at least one is found.
		assertTrue(sheet.getRow(2).getCell(0).getCellFormula().startsWith("IF(COUNTIF(B3:Z3, \"*\") > 0,\"node_excel_"));
	}

	@Test
	public void dateTimeCellsRejectDatesBefore1900() throws Exception {
		GJaxbEffectiveMetaModel mm = createMetaModel();
		// Added under Figures after population, so it lands in column 3.
		mm.getEffectiveConcept().get(0).getMetaProperty().add(MetaModelHelper.createMetaProperty("founded", GJaxbFormtypeType.DATETIME_LOCAL, "Figures"));

		XSSFSheet sheet = export(mm, new GJaxbGenericModel()).getSheet("Territory - City");
		assertEquals("founded", sheet.getRow(1).getCell(3).getStringCellValue());
		// Dates show as year-month-day with a 24-hour time.
		assertEquals("YYYY-MM-dd HH:mm:ss", sheet.getRow(2).getCell(3).getCellStyle().getDataFormatString());
		DataValidation validation = validationsOfRow(sheet, 2).get(3);
		assertEquals(ValidationType.DATE, validation.getValidationConstraint().getValidationType());
		assertEquals(OperatorType.GREATER_OR_EQUAL, validation.getValidationConstraint().getOperator());
		// Excel stores dates as day counts where 1 is the first day of 1900, so this rule refuses
		// earlier dates.
		assertEquals(1.0, Double.parseDouble(validation.getValidationConstraint().getFormula1()), 0d);
	}
}
