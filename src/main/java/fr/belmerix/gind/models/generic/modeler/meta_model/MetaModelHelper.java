package fr.belmerix.gind.models.generic.modeler.meta_model;

import fr.belmerix.gind.modeler.metamodel.GJaxbFormtypeType;
import fr.belmerix.gind.modeler.metamodel.GJaxbMetaProperty;

import java.util.List;

public class MetaModelHelper {

	public static GJaxbMetaProperty createMetaProperty(String name, GJaxbFormtypeType type, String category) {
		GJaxbMetaProperty prop = new GJaxbMetaProperty();
		prop.setName(name);
		prop.setType(type);
		prop.setCategory(category);
		return prop;
	}

	/**
	 * A NUMBER property with this step; a bound of 0 is left unset, so it does not limit the value.
	 */
	public static GJaxbMetaProperty createNumberProperty(String name, String category, float min, float max, float decimal) {
		GJaxbMetaProperty prop = createMetaProperty(name, GJaxbFormtypeType.NUMBER, category);
		if (min != 0) {
			prop.setMin(min);
		}
		if (max != 0) {
			prop.setMax(max);
		}
		prop.setDecimal(decimal);
		return prop;
	}

	/**
	 * Returns the first property of that name, or null.
	 */
	public static GJaxbMetaProperty findMetaProperty(String name, List<GJaxbMetaProperty> props) {
		for (GJaxbMetaProperty prop : props) {
			if (prop.getName().equals(name)) {
				return prop;
			}
		}
		return null;
	}

}
