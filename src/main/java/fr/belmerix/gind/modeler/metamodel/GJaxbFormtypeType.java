package fr.belmerix.gind.modeler.metamodel;

/**
 * The form type of a metaproperty, which decides how its cells are formatted.
 */
public enum GJaxbFormtypeType {

	CHECKBOX, COLOR, DATE, DATETIME_LOCAL, EMAIL, FILE, NUMBER, PASSWORD, RADIO, TABLE, TEXT, TEXTAREA, TIME;

}
