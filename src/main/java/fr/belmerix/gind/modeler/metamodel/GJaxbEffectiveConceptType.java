/*
 * Describes one metamodel concept as mutable fields: its QName type, a metaproperty list created
 * on first access and an optional geolocation. The nested geolocation classes only mark which kind
 * of shape nodes of this concept take. Point and Circle hold no data, so a concept declares a
 * point or a circle but no coordinates or radius; those live on each GJaxbNode.
 */
package fr.belmerix.gind.modeler.metamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A concept of a metamodel: its type, its properties and, when its nodes are placed on a map, the
 * kind of shape they have.
 */
public class GJaxbEffectiveConceptType {

	/**
	 * The QName that nodes of this concept carry as their own type.
	 */
	protected QName type;
	/**
	 * Kept in insertion order; null until getMetaProperty is first called.
	 */
	protected List<GJaxbMetaProperty> metaProperty;
	/**
	 * Null when the concept declares no shape; isSetGeolocation tests just that.
	 */
	protected GJaxbEffectiveConceptType.Geolocation geolocation;

	public QName getType() {
		return type;
	}

	public void setType(QName value) {
		this.type = value;
	}

	/**
	 * Returns the live list, never null.
	 */
	public List<GJaxbMetaProperty> getMetaProperty() {
		if (metaProperty == null) {
			metaProperty = new ArrayList<GJaxbMetaProperty>();
		}
		return this.metaProperty;
	}

	public GJaxbEffectiveConceptType.Geolocation getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(GJaxbEffectiveConceptType.Geolocation value) {
		this.geolocation = value;
	}

	public boolean isSetGeolocation() {
		return (this.geolocation != null);
	}

	/**
	 * Which shape the concept's nodes have: a point, or a predefined shape.
	 */
	public static class Geolocation {

		protected GJaxbEffectiveConceptType.Geolocation.Point point;
		protected GJaxbEffectiveConceptType.Geolocation.PredefinedShape predefinedShape;

		public GJaxbEffectiveConceptType.Geolocation.Point getPoint() {
			return point;
		}

		public void setPoint(GJaxbEffectiveConceptType.Geolocation.Point value) {
			this.point = value;
		}

		public boolean isSetPoint() {
			return (this.point != null);
		}

		public GJaxbEffectiveConceptType.Geolocation.PredefinedShape getPredefinedShape() {
			return predefinedShape;
		}

		public void setPredefinedShape(GJaxbEffectiveConceptType.Geolocation.PredefinedShape value) {
			this.predefinedShape = value;
		}

		public boolean isSetPredefinedShape() {
			return (this.predefinedShape != null);
		}

		/**
		 * An empty marker: its presence, not its content, tells that nodes are points.
		 */
		public static class Point {
		}

		public static class PredefinedShape {

			protected GJaxbEffectiveConceptType.Geolocation.PredefinedShape.Circle circle;

			public GJaxbEffectiveConceptType.Geolocation.PredefinedShape.Circle getCircle() {
				return circle;
			}

			public void setCircle(GJaxbEffectiveConceptType.Geolocation.PredefinedShape.Circle value) {
				this.circle = value;
			}

			public boolean isSetCircle() {
				return (this.circle != null);
			}

			/**
			 * An empty marker; each node's own radius sits in the circle of GJaxbNode instead.
			 */
			public static class Circle {
			}

		}

	}

}
