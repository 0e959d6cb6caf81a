/*
 * Builds a metamodel with two concepts and a model with three nodes in memory, writes the model to
 * an Excel workbook with ExcelModelWriter, then reads the workbook back with ExcelModelReader and
 * prints what it returns. createMetaModel defines the concepts, while point and createNode build
 * nodes whose geolocation matches their concept's kind. main ties these together and hands the
 * same metamodel to both writer and reader. The output path is the first argument, or example.xlsx
 * when none is given.
 */
package fr.belmerix.gind.commons.utils.excel.example;

import fr.belmerix.gind.commons.utils.excel.ExcelModelReader;
import fr.belmerix.gind.commons.utils.excel.ExcelModelWriter;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode.Geolocation.ItemView;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode.Geolocation.ItemView.PredefinedShape;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConceptType;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbFormtypeType;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.models.generic.modeler.meta_model.MetaModelHelper;

import java.io.File;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Exports a small model to the .xlsx file named on the command line, reads that file back and
 * prints each category with its nodes.
 */
public class ExportImportExample {

	public static void main(String[] args) throws Exception {
		File file = new File(args.length > 0 ? args[0] : "example.xlsx");

		GJaxbEffectiveMetaModel mm = createMetaModel();
		// Indices 0 and 1 follow the add order in createMetaModel, City first and Zone second, so
		// changing that order swaps the concepts used here.
		GJaxbEffectiveConceptType city = mm.getEffectiveConcept().get(0);
		GJaxbEffectiveConceptType zone = mm.getEffectiveConcept().get(1);

		// A model with nodes of both concepts.
		GJaxbGenericModel model = new GJaxbGenericModel();
		// A null radius gives a plain point view, which fits City's point geolocation; the 1500
		// radius on Centre makes it a circle, which fits Zone.
		model.getNode().add(createNode("paris", city, "Paris", point(48.8566f, 2.3522f, 35f), null));
		model.getNode().add(createNode("rennes", city, "Rennes", point(48.1173f, -1.6778f, 40f), null));
		model.getNode().add(createNode("centre", zone, "Centre", point(48.8606f, 2.3376f, 0f), 1500f));
		// Population is added to Paris only, after the node is built, so Rennes carries just its
		// name; the value is passed as a string although the meta property is NUMBER.
		model.getNode().get(0).getProperty().add(GenericModelHelper.createProperty("population", "2102650"));

		new ExcelModelWriter(mm).write(file, model);
		System.out.println("Written: " + file.getAbsolutePath());

		// The reader gets the same metamodel instance as the writer, so both work from the same
		// concepts and meta properties.
		Map<String, GJaxbGenericModel> read = new ExcelModelReader(mm).read(file);
		for (Map.Entry<String, GJaxbGenericModel> category : read.entrySet()) {
			System.out.println("Category: " + category.getKey());
			for (GJaxbNode node : category.getValue().getNode()) {
				StringBuilder line = new StringBuilder("  " + node.getType().getLocalPart() + " " + node.getId());
				for (GJaxbProperty prop : node.getProperty()) {
					line.append(" " + prop.getName() + "=" + prop.getValue());
				}
				if (node.isSetGeolocation()) {
					// Only the first item view is read, and createNode adds exactly one per node.
					ItemView view = node.getGeolocation().getItemView().get(0);
					// A point node keeps its coordinates on the view itself, while a circle node
					// keeps its centre on the predefined shape, so both branches are needed to
					// print a location for every node.
					GJaxbPoint p = view.isSetPoint() ? view.getPoint() : view.getPredefinedShape().getPoint();
					line.append(" at " + p.getLatitude() + ", " + p.getLongitude() + ", " + p.getAltitude());
				}
				System.out.println(line);
			}
		}
	}

	/**
	 * A metamodel with a concept placed at a point, City, and a concept drawn as a circle, Zone.
	 */
	public static GJaxbEffectiveMetaModel createMetaModel() {
		GJaxbEffectiveConceptType city = new GJaxbEffectiveConceptType();
		city.setType(new QName("http://example.org/city", "City"));
		city.getMetaProperty().add(MetaModelHelper.createMetaProperty("name", GJaxbFormtypeType.TEXT, "General"));
		city.getMetaProperty().add(MetaModelHelper.createMetaProperty("population", GJaxbFormtypeType.NUMBER, "Figures"));
		// City is geolocated by a bare point marker, whereas Zone below is given a circle shape.
		city.setGeolocation(new GJaxbEffectiveConceptType.Geolocation());
		city.getGeolocation().setPoint(new GJaxbEffectiveConceptType.Geolocation.Point());

		GJaxbEffectiveConceptType zone = new GJaxbEffectiveConceptType();
		zone.setType(new QName("http://example.org/city", "Zone"));
		zone.getMetaProperty().add(MetaModelHelper.createMetaProperty("name", GJaxbFormtypeType.TEXT, "General"));
		zone.setGeolocation(new GJaxbEffectiveConceptType.Geolocation());
		zone.getGeolocation().setPredefinedShape(new GJaxbEffectiveConceptType.Geolocation.PredefinedShape());
		zone.getGeolocation().getPredefinedShape().setCircle(new GJaxbEffectiveConceptType.Geolocation.PredefinedShape.Circle());

		GJaxbEffectiveMetaModel mm = new GJaxbEffectiveMetaModel();
		mm.setName("Territory");
		mm.getEffectiveConcept().add(city);
		mm.getEffectiveConcept().add(zone);
		return mm;
	}

	/**
	 * Copies the three coordinates as given, with no range check.
	 */
	public static GJaxbPoint point(float latitude, float longitude, float altitude) {
		GJaxbPoint p = new GJaxbPoint();
		p.setLatitude(latitude);
		p.setLongitude(longitude);
		p.setAltitude(altitude);
		return p;
	}

	/**
	 * A node at this point, or a circle of this radius around it when a radius is given.
	 */
	public static GJaxbNode createNode(String id, GJaxbEffectiveConceptType concept, String name, GJaxbPoint p, Float radius) {
		GJaxbNode node = new GJaxbNode();
		node.setId(id);
		node.setType(concept.getType());
		node.getProperty().add(GenericModelHelper.createProperty("name", name));
		ItemView view = new ItemView();
		// A null radius selects a point view, and any value, including zero, selects a circle.
		if (radius == null) {
			view.setPoint(p);
		} else {
			view.setPredefinedShape(new PredefinedShape());
			view.getPredefinedShape().setCircle(new PredefinedShape.Circle());
			view.getPredefinedShape().getCircle().setRadius(radius);
			// The centre goes on the predefined shape rather than on the view, which is why main
			// reads circle coordinates from the shape.
			view.getPredefinedShape().setPoint(p);
		}
		// Each node gets one geolocation holding a single item view.
		node.setGeolocation(new GJaxbNode.Geolocation());
		node.getGeolocation().getItemView().add(view);
		return node;
	}
}
