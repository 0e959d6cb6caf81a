/*
 * Tests a round trip: an ExcelModelWriter exports a metamodel and a model to xlsx bytes or a file,
 * POI reopens the workbook and edits it as a user would, and an ExcelModelReader reads it back
 * into models keyed by a name, Territory in these tests. The helpers run in that order. export
 * yields an editable XSSFWorkbook, readBack serialises it again and hands the bytes to the reader,
 * and byId and properties flatten the result into maps and strings for the assertions. The
 * fixtures come from ExportImportExample.
 */
package fr.belmerix.gind.commons.utils.excel;

import static fr.belmerix.gind.commons.utils.excel.example.ExportImportExample.createMetaModel;
import static fr.belmerix.gind.commons.utils.excel.example.ExportImportExample.createNode;
import static fr.belmerix.gind.commons.utils.excel.example.ExportImportExample.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelModelReaderTest {

	/**
	 * Gives each test a fresh directory for the file-based round trip.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A later node with the same id replaces an earlier one, so a size taken here can hide
	 * duplicates, unlike getNode().size().
	 */
	private static Map<String, GJaxbNode> byId(GJaxbGenericModel model) {
		Map<String, GJaxbNode> res = new HashMap<>();
		for (GJaxbNode node : model.getNode()) {
			res.put(node.getId(), node);
		}
		return res;
	}

	/**
	 * Flattens properties in list order into name=value; text, for example
	 * name=Paris;population=2102650;, so one string compare checks both order and values; a null
	 * value prints as null.
	 */
	private static String properties(GJaxbNode node) {
		String res = "";
		for (GJaxbProperty prop : node.getProperty()) {
			res += prop.getName() + "=" + prop.getValue() + ";";
		}
		return res;
	}

	private static XSSFWorkbook export(GJaxbEffectiveMetaModel mm, GJaxbGenericModel model) throws Exception {
		// Goes through a byte array rather than a file, so the test can reopen the written
		// workbook in memory and change it.
		return new XSSFWorkbook(new ByteArrayInputStream(new ExcelModelWriter(mm).writeInByteArray(model).toByteArray()));
	}

	private static Map<String, GJaxbGenericModel> readBack(GJaxbEffectiveMetaModel mm, XSSFWorkbook wb) throws Exception {
		// The edited workbook is written out again because the reader takes a stream, not a
		// workbook object.
		ByteArrayOutputStream typed = new ByteArrayOutputStream();
		wb.write(typed);
		return new ExcelModelReader(mm).read(new ByteArrayInputStream(typed.toByteArray()));
	}

	@Test
	public void importReadsBackNodesAndRowsTypedIntoTheTemplate() throws Exception {
		GJaxbEffectiveMetaModel mm = createMetaModel();
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(createNode("paris", mm.getEffectiveConcept().get(0), "Paris", point(48.5f, -1.5f, 35f), null));
		model.getNode().get(0).getProperty().add(GenericModelHelper.createProperty("population", "2102650"));
		model.getNode().add(createNode("centre", mm.getEffectiveConcept().get(1), "Centre", point(48.75f, 2.25f, 0f), 1500f));

		// a user types a name into the first blank template row of the City sheet, gives the next
		// row an id formula that yields a number, and formats a row below the table
		XSSFWorkbook wb = export(mm, model);
		// Row 0 holds the category titles, row 1 the headers and row 2 Paris, so rows 3 and 4 are
		// the first blank template rows.
		Sheet city = wb.getSheet("Territory - City");
		city.getRow(3).getCell(1).setCellValue("Lyon");
		// This formula, which yields 42, replaces the template id formula; the reader is expected
		// to turn its numeric result into the id text 42.0.
		city.getRow(4).getCell(0).setCellFormula("40+2");
		// A styled but empty row far below the table must not become a node.
		city.createRow(40).setRowStyle(wb.createCellStyle());

		Map<String, GJaxbGenericModel> read = readBack(mm, wb);
		assertEquals("[Territory]", read.keySet().toString());
		// Four nodes: Paris, Centre, Lyon and the row with id 42.0; the styled row 40 adds none.
		assertEquals(4, read.get("Territory").getNode().size());
		Map<String, GJaxbNode> nodes = byId(read.get("Territory"));
		// A row with only an id still gets every property of its concept, each with an empty
		// value.
		assertEquals("name=;population=;", properties(nodes.remove("42.0")));

		GJaxbNode paris = nodes.get("paris");
		assertEquals(mm.getEffectiveConcept().get(0).getType(), paris.getType());
		assertEquals("name=Paris;population=2102650;", properties(paris));
		GJaxbPoint p = paris.getGeolocation().getItemView().get(0).getPoint();
		// 35 reads back as 35.0, so the altitude comes through as a number, not as text.
		assertEquals("48.5 -1.5 35.0", p.getLatitude() + " " + p.getLongitude() + " " + p.getAltitude());

		GJaxbNode centre = nodes.get("centre");
		// A Zone node keeps its circle radius as a property named radius, while its centre sits
		// inside the predefined shape rather than directly on the item view.
		assertEquals("name=Centre;radius=1500.0;", properties(centre));
		p = centre.getGeolocation().getItemView().get(0).getPredefinedShape().getPoint();
		assertEquals("48.75 2.25 0.0", p.getLatitude() + " " + p.getLongitude() + " " + p.getAltitude());

		nodes.remove("paris");
		nodes.remove("centre");
		GJaxbNode lyon = nodes.values().iterator().next();
		// Lyon had no typed id, so the template formula gives it node_excel_ followed by 36 hex
		// digits and dashes.
		assertTrue(lyon.getId(), lyon.getId().matches("node_excel_[0-9a-f-]{36}"));
		// Only the first two properties are pinned here.
		assertTrue(properties(lyon), properties(lyon).startsWith("name=Lyon;population=;"));
	}

	@Test
	public void importSkipsAColumnWhoseHeaderMatchesNoProperty() throws Exception {
		GJaxbEffectiveMetaModel mm = createMetaModel();
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(createNode("paris", mm.getEffectiveConcept().get(0), "Paris", point(48.5f, -1.5f, 35f), null));
		XSSFWorkbook wb = export(mm, model);
		// Overwrites the name header at B2 with a header that matches no property, so that column
		// is dropped on import.
		wb.getSheet("Territory - City").getRow(1).createCell(1).setCellValue("nickname");

		GJaxbNode paris = byId(readBack(mm, wb).get("Territory")).get("paris");
		// name is gone because its column now has an unknown header; population stays, empty.
		assertEquals("population=;", properties(paris));
		// The coordinate columns after the dropped one still read back correctly.
		assertEquals(48.5f, paris.getGeolocation().getItemView().get(0).getPoint().getLatitude(), 0f);
	}

	@Test
	public void exportOfManyNodesReadsBackWhole() throws Exception {
		GJaxbEffectiveMetaModel mm = createMetaModel();
		GJaxbGenericModel model = new GJaxbGenericModel();
		// point(i, i, i) makes every coordinate equal the index, so city79 must read back latitude
		// 79.
		for (int i = 0; i < 80; i++) {
			model.getNode().add(createNode("city" + i, mm.getEffectiveConcept().get(0), "City " + i, point(i, i, i), null));
		}
		File file = folder.newFile("cities.xlsx");
		// Unlike the other tests, this one writes to and reads from a file rather than bytes.
		new ExcelModelWriter(mm).write(file, model);

		Map<String, GJaxbNode> nodes = byId(new ExcelModelReader(mm).read(file).get("Territory"));
		assertEquals(80, nodes.size());
		assertEquals("name=City 79;population=;", properties(nodes.get("city79")));
		assertEquals(79f, nodes.get("city79").getGeolocation().getItemView().get(0).getPoint().getLatitude(), 0f);
	}
}
