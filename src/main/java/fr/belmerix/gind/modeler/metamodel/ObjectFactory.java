package fr.belmerix.gind.modeler.metamodel;

/**
 * The factory of the metamodel classes; they are all made with their own constructors.
 */
public class ObjectFactory {

}
