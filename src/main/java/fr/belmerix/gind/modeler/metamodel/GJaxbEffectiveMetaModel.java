package fr.belmerix.gind.modeler.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A named metamodel: the concepts that type the nodes of a model.
 */
public class GJaxbEffectiveMetaModel {

	protected String name;
	protected List<GJaxbEffectiveConceptType> effectiveConcept;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Returns the live list, never null.
	 */
	public List<GJaxbEffectiveConceptType> getEffectiveConcept() {
		if (effectiveConcept == null) {
			effectiveConcept = new ArrayList<GJaxbEffectiveConceptType>();
		}
		return this.effectiveConcept;
	}

}
