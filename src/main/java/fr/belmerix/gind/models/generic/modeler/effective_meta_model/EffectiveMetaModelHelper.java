package fr.belmerix.gind.models.generic.modeler.effective_meta_model;

import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;

import java.util.List;

public class EffectiveMetaModelHelper {

	/**
	 * Returns one metamodel holding the effective concepts of all the given ones, in order.
	 */
	public static GJaxbEffectiveMetaModel mergeEffectiveMetaModel(List<GJaxbEffectiveMetaModel> mms) {
		GJaxbEffectiveMetaModel merged = new GJaxbEffectiveMetaModel();
		for (GJaxbEffectiveMetaModel mm : mms) {
			merged.getEffectiveConcept().addAll(mm.getEffectiveConcept());
		}
		return merged;
	}

}
