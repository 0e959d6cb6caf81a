package fr.belmerix.gind.modeler.genericmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A model of the modeler: a list of nodes, each typed by a concept of a metamodel.
 */
public class GJaxbGenericModel {

	protected List<GJaxbNode> node;

	/**
	 * Returns the live list, never null.
	 */
	public List<GJaxbNode> getNode() {
		if (node == null) {
			node = new ArrayList<GJaxbNode>();
		}
		return this.node;
	}

}
