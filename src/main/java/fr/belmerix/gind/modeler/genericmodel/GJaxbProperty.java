/*
 * Pairs a property name with a string value; numbers such as a population are stored as text too.
 */
package fr.belmerix.gind.modeler.genericmodel;

/**
 * A named value of a node.
 */
public class GJaxbProperty {

	protected String name;
	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
