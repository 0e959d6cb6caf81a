/*
 * Builds a node property from a name and a value, storing both exactly as given, nulls included.
 */
package fr.belmerix.gind.models.generic.modeler.generic_model;

import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;

public class GenericModelHelper {

	public static GJaxbProperty createProperty(String name, String value) {
		GJaxbProperty prop = new GJaxbProperty();
		prop.setName(name);
		prop.setValue(value);
		return prop;
	}

}
