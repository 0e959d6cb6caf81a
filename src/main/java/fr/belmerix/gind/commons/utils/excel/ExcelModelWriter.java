/*
 * Turns generic models into an Excel workbook with one protected sheet per concept type found in
 * the effective meta-models. generate walks every concept, gathers that type's nodes from all
 * models, and asks createSheet to lay out the table. generateTable writes two header rows,
 * pre-builds bordered, unlocked data rows and formats them per property type. addData then fills
 * those rows from the nodes. Header order comes from generatHeaders, which both generateTable and
 * addData call, so the columns of headers and data line up. All sheets go into the single workbook
 * held by the ExcelProjectManager field, which the public write methods serialise.
 */
package fr.belmerix.gind.commons.utils.excel;

import fr.belmerix.gind.commons.utils.excel.helpers.FormatCellHelper;
import fr.belmerix.gind.commons.utils.excel.helpers.StyleHelper;
import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConceptType;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbFormtypeType;
import fr.belmerix.gind.modeler.metamodel.GJaxbMetaProperty;
import fr.belmerix.gind.modeler.metamodel.ObjectFactory;
import fr.belmerix.gind.models.generic.modeler.effective_meta_model.EffectiveMetaModelHelper;
import fr.belmerix.gind.models.generic.modeler.meta_model.MetaModelHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelModelWriter {

	/**
	 * Shared by all instances; used only for debug traces of which column each property lands in.
	 */
	private static Logger LOG = LoggerFactory.getLogger(ExcelModelWriter.class);
	private static ObjectFactory OBJECT_FACTORY = new ObjectFactory();

	private GJaxbEffectiveMetaModel mm = null;
	private List<GJaxbEffectiveMetaModel> mms = null;
	private ExcelProjectManager epm = null;

	/**
	 * Number of blank, formatted rows added below the existing instances so users have room to
	 * type new entries.
	 */
	private static int DEFAULT_ROW_SIZE = 30;

	/**
	 * Formats data cells per form type; built on the same workbook as epm so its styles belong to
	 * that workbook.
	 */
	private FormatCellHelper fch = null;

	/**
	 * Takes the meta-models in caller order; that order decides which meta-model's name prefixes a
	 * sheet when a concept type appears in several.
	 */
	public ExcelModelWriter(GJaxbEffectiveMetaModel... mms) throws Exception {
		this.mms = Arrays.asList(mms);
		this.mm = EffectiveMetaModelHelper.mergeEffectiveMetaModel(this.mms);

		// Keep every row in memory (-1): each sheet's rows are gone over again once it is built.
		this.epm = new ExcelProjectManager(-1);
		this.fch = new FormatCellHelper(epm.getWb());
	}

	/**
	 * Builds every sheet into the shared workbook; runs once per public write call and adds sheets
	 * to that same workbook.
	 */
	private void generate(GJaxbGenericModel... models) throws Exception {

		// Avoid duplicate keys with same type
		List<QName> nodesAlreadyDone = new ArrayList<>();

		// Generate all sheet
		for (GJaxbEffectiveMetaModel effM : mms) {
			// The lambda cannot throw checked exceptions, so any failure is printed and rethrown
			// as a RuntimeException, which stops the whole generation.
			effM.getEffectiveConcept().stream().forEach((n) -> {
				try {

					// A concept type already handled by an earlier meta-model is skipped, so each
					// type gets exactly one sheet.
					if (!nodesAlreadyDone.contains(n.getType())) {
						// look for all node instance
						List<GJaxbNode> instances = findAllInstance(n, Arrays.asList(models));

						// With 3 instances the sheet gets 3 + 30 = 33 prepared data rows.
						ExcelSheet sheet = createSheet(effM.getName(), n, instances.size() + DEFAULT_ROW_SIZE);

						// When all table header are created and cell are formated
						// put data
						addData(sheet, 2, instances, n);

						nodesAlreadyDone.add(n.getType());
					}

				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			});
		}
	}

	/**
	 * Writes one row per node into cells that generateTable already created;
	 * getRow(row).getCell(col) assumes those rows and cells exist, which holds while instances fit
	 * in the prepared rows. Columns follow the order returned by generatHeaders, then the
	 * geolocation columns.
	 */
	private void addData(ExcelSheet sheet, int rowIndex, List<GJaxbNode> instances, GJaxbEffectiveConceptType n) {
		List<Entry<String, List<GJaxbMetaProperty>>> orderingCat = this.generatHeaders(n);
		int row = rowIndex;
		int col = 0;
		for (GJaxbNode node : instances) {
			// Start at begin for each node
			col = 0;
			for (Entry<String, List<GJaxbMetaProperty>> entry : orderingCat) {
				for (GJaxbMetaProperty metaProp : entry.getValue()) {
					// ignore 'id' propertie, it's special
					if (!metaProp.getName().equals("id")) {
						// Takes the first node property whose name matches; if none matches the
						// cell stays blank but col still advances, keeping later columns aligned.
						for (GJaxbProperty prop : node.getProperty()) {
							if (prop.getName().equals(metaProp.getName())) {
								LOG.debug("set prop '" + metaProp.getName() + "' on col: " + col);
								// autoSizeColumn below needs the column to be tracked, which
								// generateTable did for every header column.
								sheet.getSh().getRow(row).getCell(col).setCellValue(prop.getValue());

								break;
							}
						}
					} else {
						// remove formula if exist
						sheet.getSh().getRow(row).getCell(col).setCellFormula(null);
						sheet.getSh().getRow(row).getCell(col).setCellType(CellType.STRING);
						sheet.getSh().getRow(row).getCell(col).setCellValue(node.getId());
					}
					sheet.getSh().autoSizeColumn(col);
					col++;
				}
			}

			// Only the first item view is read. A point fills latitude, longitude and altitude; a
			// circle fills radius first, then its centre point's three coordinates, matching the
			// header order in generateTable.
			if (node.isSetGeolocation() && node.getGeolocation().getItemView().size() > 0) {

				if (node.getGeolocation().getItemView().get(0).isSetPoint()) {
					sheet.getSh().getRow(row).getCell(col).setCellValue(node.getGeolocation().getItemView().get(0).getPoint().getLatitude().floatValue());

					sheet.getSh().autoSizeColumn(col);
					col++;

					sheet.getSh().getRow(row).getCell(col).setCellValue(node.getGeolocation().getItemView().get(0).getPoint().getLongitude().floatValue());

					sheet.getSh().autoSizeColumn(col);
					col++;

					sheet.getSh().getRow(row).getCell(col).setCellValue(node.getGeolocation().getItemView().get(0).getPoint().getAltitude().floatValue());

					sheet.getSh().autoSizeColumn(col);
					col++;
				} else if (node.getGeolocation().getItemView().get(0).isSetPredefinedShape()) {
					if (node.getGeolocation().getItemView().get(0).getPredefinedShape().isSetCircle()) {
						sheet.getSh().getRow(row).getCell(col)
								.setCellValue(node.getGeolocation().getItemView().get(0).getPredefinedShape().getCircle().getRadius());

						sheet.getSh().autoSizeColumn(col);
						col++;

						sheet.getSh().getRow(row).getCell(col).setCellValue(node.getGeolocation().getItemView().get(0).getPredefinedShape().getPoint().getLatitude().floatValue());

						sheet.getSh().autoSizeColumn(col);
						col++;

						sheet.getSh().getRow(row).getCell(col).setCellValue(node.getGeolocation().getItemView().get(0).getPredefinedShape().getPoint().getLongitude().floatValue());

						sheet.getSh().autoSizeColumn(col);
						col++;

						sheet.getSh().getRow(row).getCell(col).setCellValue(node.getGeolocation().getItemView().get(0).getPredefinedShape().getPoint().getAltitude().floatValue());

						sheet.getSh().autoSizeColumn(col);
						col++;
					} else {
						// TODO : to implement
						throw new UncheckedException("Not Implemented !!!");
					}
				} else {
					// TODO : to implement
					throw new UncheckedException("Not Implemented !!!");
				}

			}

			row++;
		}
	}

	/**
	 * Nodes are keyed by id, so a node with the same id in several models appears once, the last
	 * model in argument order winning. The returned order follows the HashMap, not the models.
	 */
	private List<GJaxbNode> findAllInstance(GJaxbEffectiveConceptType n, List<GJaxbGenericModel> models) {
		Map<String, GJaxbNode> mapInstances = new HashMap<>();
		for (GJaxbGenericModel model : models) {
			for (GJaxbNode node : model.getNode()) {
				if (node.getType().equals(n.getType())) {
					mapInstances.put(node.getId(), node);
				}
			}
		}
		return new ArrayList<>(mapInstances.values());
	}

	/**
	 * The sheet name is the meta-model name, " - ", and the type's local part, e.g. "Core -
	 * Server".
	 */
	private ExcelSheet createSheet(String category, GJaxbEffectiveConceptType n, int numberOfRows) throws Exception {
		ExcelSheet sheet = epm.addSheet(category + " - " + n.getType().getLocalPart());

		// By default, all cells is locked and protection is disabled.
		// So protect the sheet to accept lock on cell.
		sheet.getSh().protectSheet("");

		// Layout and formatting are finished before this returns, so addData can only fill
		// existing cells.
		generateTable(n, sheet, numberOfRows);

		return sheet;
	}

	/**
	 * Layout, e.g. for id plus Info[name, age] plus Default Information[color]: row 0 has "Node"
	 * at col 0, "Info" merged over cols 1–2 and "Default Information" at col 3; row 1 has id,
	 * name, age, color; data rows start at row 2.
	 */
	private void generateTable(GJaxbEffectiveConceptType n, ExcelSheet sheet, int numberOfRows) throws Exception {

		int row = 0;
		int col = 0;

		// Create style at begin
		CellStyle categoryHeaderStyle = StyleHelper.createCellStyle(epm.getWb(), null, HorizontalAlignment.CENTER, HSSFColorPredefined.AQUA.getIndex(), BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM,
				BorderStyle.MEDIUM);

		CellStyle propertyHeaderStyle = StyleHelper.createCellStyle(epm.getWb(), null, HorizontalAlignment.CENTER, HSSFColorPredefined.GREY_25_PERCENT.getIndex(), BorderStyle.MEDIUM, BorderStyle.MEDIUM,
				BorderStyle.MEDIUM, BorderStyle.MEDIUM);

		List<Entry<String, List<GJaxbMetaProperty>>> orderingCat = this.generatHeaders(n);

		for (Entry<String, List<GJaxbMetaProperty>> entry : orderingCat) {
			// Only groups of two or more columns are merged; a single-column group gets a plain
			// cell.
			if (entry.getValue().size() > 1) {
				sheet.addCell(entry.getKey(), row, col, 1, entry.getValue().size(), categoryHeaderStyle);
			} else {
				sheet.addCell(entry.getKey(), row, col, categoryHeaderStyle);
			}

			col = col + entry.getValue().size();
		}

		// Add Geolocalization
		if (n.isSetGeolocation()) {
			if (n.getGeolocation().isSetPoint()) {
				sheet.addCell("Geolocalization", row, col, 1, 3, categoryHeaderStyle);
				col = col + 3;
			} else if (n.getGeolocation().isSetPredefinedShape()) {
				if (n.getGeolocation().getPredefinedShape().isSetCircle()) {
					sheet.addCell("Geolocalization", row, col, 1, 4, categoryHeaderStyle);
					col = col + 3;
				} else {
					LOG.warn("This kind of geolocalization is not defined !!!");
				}
			} else {
				LOG.warn("This kind of geolocalization is not defined !!!");
			}
		}

		// Add property name
		row = row + 1;
		col = 0;
		for (Entry<String, List<GJaxbMetaProperty>> entry : orderingCat) {
			for (GJaxbMetaProperty prop : entry.getValue()) {

				sheet.addCell(prop.getName(), row, col, propertyHeaderStyle);

				((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
				sheet.getSh().autoSizeColumn(col);

				col++;
			}
		}

		// Add Geolocalixation name
		if (n.isSetGeolocation()) {
			if (n.getGeolocation().isSetPoint()) {
				sheet.addCell("Latitude", row, col, propertyHeaderStyle);
				((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
				sheet.getSh().autoSizeColumn(col);
				col++;

				sheet.addCell("Longitude", row, col, propertyHeaderStyle);
				((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
				sheet.getSh().autoSizeColumn(col);
				col++;

				sheet.addCell("Altitude", row, col, propertyHeaderStyle);
				((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
				sheet.getSh().autoSizeColumn(col);
				col++;
			} else if (n.getGeolocation().isSetPredefinedShape()) {
				if (n.getGeolocation().getPredefinedShape().isSetCircle()) {
					sheet.addCell("Radius", row, col, propertyHeaderStyle);
					((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
					sheet.getSh().autoSizeColumn(col);
					col++;

					sheet.addCell("Latitude", row, col, propertyHeaderStyle);
					((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
					sheet.getSh().autoSizeColumn(col);
					col++;

					sheet.addCell("Longitude", row, col, propertyHeaderStyle);
					((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
					sheet.getSh().autoSizeColumn(col);
					col++;

					sheet.addCell("Altitude", row, col, propertyHeaderStyle);
					((SXSSFSheet) sheet.getSh()).trackColumnForAutoSizing(col);
					sheet.getSh().autoSizeColumn(col);
					col++;
				} else {
					throw new UncheckedException("This kind of geolocalization is not defined !!!");
				}
			} else {
				throw new UncheckedException("This kind of geolocalization is not defined !!!");
			}
		}

		// colSize is the total width, property columns plus geolocation columns, and bounds every
		// later column loop.
		int colSize = col;

		// Data cells get a fine border around them
		// and are editable
		int rowAfterHeader = row + 1;
		for (int i = rowAfterHeader; i < (rowAfterHeader + numberOfRows); i++) {
			for (int j = 0; j < colSize; j++) {
				// The sheet is protected, so clearing the lock on each data cell's style is what
				// lets users edit the data area while headers stay read-only.
				sheet.addCell(null, i, j, getAndCloneFineBorderStyle()).getCellStyle().setLocked(false);
			}
		}

		CellStyle bottomBorderHeaderStyle = StyleHelper.createCellStyle(epm.getWb(), null, HorizontalAlignment.LEFT, HSSFColorPredefined.WHITE.getIndex(), BorderStyle.NONE, BorderStyle.NONE,
				BorderStyle.MEDIUM, BorderStyle.NONE);

		// Add a thick border
		// at bottom of the table
		for (int j = 0; j < colSize; j++) {
			// The extra row just after the prepared data rows only carries the bottom border.
			sheet.addCell(null, (rowAfterHeader + numberOfRows), j, bottomBorderHeaderStyle);
		}

		// All rows are protected with lock
		// Override if cell want to be writen
		this.formatCellule(n, sheet, orderingCat, rowAfterHeader, numberOfRows);

		// Add freeze panel (two rows are freezed)
		sheet.getSh().createFreezePane(0, 1);
		// Two header rows stay frozen; the final createFreezePane call sets the pane below row 1.
		sheet.getSh().createFreezePane(0, 2);
	}

	/**
	 * Groups meta-properties by category, with "Default Information" for those without one. A
	 * property named "name" (any case) goes to the front of its group, and that group is placed
	 * first. A "Node" group holding a TEXT "id" property is then put before everything. Other
	 * groups follow HashMap iteration order.
	 */
	private List<Entry<String, List<GJaxbMetaProperty>>> generatHeaders(GJaxbEffectiveConceptType n) {
		// Group property by category
		String categoryWithName = null;
		Map<String, List<GJaxbMetaProperty>> mapCat = new HashMap<>();
		for (GJaxbMetaProperty prop : n.getMetaProperty()) {
			// category header
			String category = prop.isSetCategory() ? prop.getCategory() : "Default Information";
			if (mapCat.get(category) == null) {
				mapCat.put(category, new ArrayList<>());
			}

			// If several properties are called "name", the last one seen decides which category
			// comes first.
			if (prop.getName().toLowerCase().equals("name")) {
				mapCat.get(category).add(0, prop);
				categoryWithName = category;
			} else {
				mapCat.get(category).add(prop);
			}
		}

		// we put the category 'name' as first column
		List<Entry<String, List<GJaxbMetaProperty>>> orderingCat = new ArrayList<>();
		if (categoryWithName != null) {
			List<GJaxbMetaProperty> firstProperties = mapCat.remove(categoryWithName);
			orderingCat.add(0, new AbstractMap.SimpleEntry(categoryWithName, firstProperties));
		}
		mapCat.forEach((key, value) -> orderingCat.add(new AbstractMap.SimpleEntry(key, value)));

		// Now we add id Property
		orderingCat.add(0, new AbstractMap.SimpleEntry("Node", Arrays.asList(MetaModelHelper.createMetaProperty("id", GJaxbFormtypeType.TEXT, "Node"))));
		return orderingCat;
	}

	/**
	 * Walks the same columns as generateTable, header order first, then geolocation, so each data
	 * cell is formatted for the property above it.
	 */
	private void formatCellule(GJaxbEffectiveConceptType n, ExcelSheet sheet, List<Entry<String, List<GJaxbMetaProperty>>> orderingCat, int rowStart, int numberOfRows) throws Exception {
		// Apply the format of each property to the data cells
		for (int i = rowStart; i < (rowStart + numberOfRows); i++) {
			int col = 0;

			for (Entry<String, List<GJaxbMetaProperty>> entry : orderingCat) {
				for (GJaxbMetaProperty prop : entry.getValue()) {
					Cell cell = sheet.getRow(i).getCell(col);

					this.formatCell(sheet, prop, cell);

					col++;
				}
			}

			// Format geolocalization
			if (n.isSetGeolocation()) {
				if (n.getGeolocation().isSetPoint()) {
					Cell cellLat = sheet.getRow(i).getCell(col);
					// Geolocation columns are formatted as number properties created by
					// MetaModelHelper rather than taken from the meta-model.
					this.formatCell(sheet, MetaModelHelper.createNumberProperty("latitude", "geolocalization", 0, 0, 0.00001f), cellLat);
					col++;

					Cell cellLng = sheet.getRow(i).getCell(col);
					this.formatCell(sheet, MetaModelHelper.createNumberProperty("longitude", "geolocalization", 0, 0, 0.00001f), cellLng);
					col++;

					Cell cellAlt = sheet.getRow(i).getCell(col);
					this.formatCell(sheet, MetaModelHelper.createNumberProperty("altitude", "geolocalization", 0, 0, 0.00001f), cellAlt);
					col++;

				} else if (n.getGeolocation().isSetPredefinedShape()) {
					if (n.getGeolocation().getPredefinedShape().isSetCircle()) {
						Cell cellRadius = sheet.getRow(i).getCell(col);
						this.formatCell(sheet, MetaModelHelper.createNumberProperty("radius", "geolocalization", 0, 0, 0.00001f), cellRadius);
						col++;

						Cell cellLat = sheet.getRow(i).getCell(col);
						this.formatCell(sheet, MetaModelHelper.createNumberProperty("latitude", "geolocalization", 0, 0, 0.00001f), cellLat);
						col++;

						Cell cellLng = sheet.getRow(i).getCell(col);
						this.formatCell(sheet, MetaModelHelper.createNumberProperty("longitude", "geolocalization", 0, 0, 0.00001f), cellLng);
						col++;

						Cell cellAlt = sheet.getRow(i).getCell(col);
						this.formatCell(sheet, MetaModelHelper.createNumberProperty("altitude", "geolocalization", 0, 0, 0.00001f), cellAlt);
						col++;
					} else {
						throw new UncheckedException("This kind of geolocalization is not defined !!!");
					}
				} else {
					throw new UncheckedException("This kind of geolocalization is not defined !!!");
				}
			}
		}
	}

	/**
	 * Called once per data cell in generateTable; the style it returns is then unlocked with
	 * setLocked(false).
	 */
	private CellStyle getAndCloneFineBorderStyle() {
		return StyleHelper.createCellStyle(epm.getWb(), null, HorizontalAlignment.LEFT, HSSFColorPredefined.WHITE.getIndex(), BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.NONE,
				BorderStyle.NONE);
	}

	/**
	 * Picks the FormatCellHelper method that matches the property's form type; a type not listed
	 * here leaves the cell as generateTable styled it.
	 */
	private void formatCell(ExcelSheet sheet, GJaxbMetaProperty prop, Cell cell) throws Exception {
		if (GJaxbFormtypeType.CHECKBOX.equals(prop.getType())) {
			fch.formatCheckboxCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.COLOR.equals(prop.getType())) {
			fch.formatColorCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.DATE.equals(prop.getType())) {
			fch.formatDateCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.DATETIME_LOCAL.equals(prop.getType())) {
			fch.formatDateTimeLocalCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.EMAIL.equals(prop.getType())) {
			fch.formatEmailCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.FILE.equals(prop.getType())) {
			fch.formatFileCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.NUMBER.equals(prop.getType())) {
			fch.formatNumberCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.PASSWORD.equals(prop.getType())) {
			fch.formatPasswordCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.RADIO.equals(prop.getType())) {
			fch.formatRadioCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.TABLE.equals(prop.getType())) {
			fch.formatTableCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.TEXT.equals(prop.getType())) {
			fch.formatTextCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.TEXTAREA.equals(prop.getType())) {
			fch.formatTextAreaCell(sheet.getSh(), cell, prop);
		} else if (GJaxbFormtypeType.TIME.equals(prop.getType())) {
			fch.formatTimeCell(sheet.getSh(), cell, prop);
		}
	}

	/**
	 * Generates all sheets, then ExcelProjectManager writes the workbook and disposes its
	 * temporary files, so call one of the two write methods once per instance.
	 */
	public ByteArrayOutputStream writeInByteArray(GJaxbGenericModel... models) throws Exception {
		this.generate(models);
		return epm.writeInByteArray();
	}

	/**
	 * Same sequence as writeInByteArray, but the workbook is written to outputFile.
	 */
	public void write(File outputFile, GJaxbGenericModel... models) throws Exception {
		this.generate(models);
		this.epm.write(outputFile);
	}
}
