/*
 * Holds one model node as plain mutable fields: an id, a concept QName, a property list created on
 * first access and an optional geolocation built from nested item views. Each item view has a
 * point field and a predefined-shape field, and a predefined shape pairs a circle radius with its
 * own centre point. The list getters create their list on the first call and then return that same
 * list, so callers add items through it. The isSet methods only test a field against null.
 */
package fr.belmerix.gind.modeler.genericmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A node of a model: its id, its concept type, its properties and an optional geolocation.
 */
public class GJaxbNode {

	/**
	 * Not checked for null or uniqueness here; the Excel tests key nodes by it in a map, so two
	 * nodes with the same id would collapse into one entry there.
	 */
	protected String id;
	/**
	 * The concept that types this node; the reader tests expect it to equal the getType of the
	 * matching GJaxbEffectiveConceptType.
	 */
	protected QName type;
	/**
	 * Stays null until getProperty is first called.
	 */
	protected List<GJaxbProperty> property;
	protected GJaxbNode.Geolocation geolocation;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public QName getType() {
		return type;
	}

	public void setType(QName value) {
		this.type = value;
	}

	/**
	 * Returns the live list, never null.
	 */
	public List<GJaxbProperty> getProperty() {
		// Because the list is created lazily, a node whose properties were never asked for holds
		// no list at all.
		if (property == null) {
			property = new ArrayList<GJaxbProperty>();
		}
		return this.property;
	}

	public GJaxbNode.Geolocation getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(GJaxbNode.Geolocation value) {
		this.geolocation = value;
	}

	public boolean isSetGeolocation() {
		return (this.geolocation != null);
	}

	/**
	 * Wraps the list of shapes that place the node.
	 */
	public static class Geolocation {

		protected List<GJaxbNode.Geolocation.ItemView> itemView;

		/**
		 * Returns the live list, never null.
		 */
		public List<GJaxbNode.Geolocation.ItemView> getItemView() {
			if (itemView == null) {
				itemView = new ArrayList<GJaxbNode.Geolocation.ItemView>();
			}
			return this.itemView;
		}

		/**
		 * One shape of the node: a point, or a predefined shape.
		 */
		public static class ItemView {

			/**
			 * Used when the node is shown as a plain point.
			 */
			protected GJaxbPoint point;
			/**
			 * Used when the node is shown as a shape; the shape's own point field holds its
			 * centre, not this one.
			 */
			protected GJaxbNode.Geolocation.ItemView.PredefinedShape predefinedShape;

			public GJaxbPoint getPoint() {
				return point;
			}

			public void setPoint(GJaxbPoint value) {
				this.point = value;
			}

			public boolean isSetPoint() {
				return (this.point != null);
			}

			public GJaxbNode.Geolocation.ItemView.PredefinedShape getPredefinedShape() {
				return predefinedShape;
			}

			public void setPredefinedShape(GJaxbNode.Geolocation.ItemView.PredefinedShape value) {
				this.predefinedShape = value;
			}

			public boolean isSetPredefinedShape() {
				return (this.predefinedShape != null);
			}

			/**
			 * A shape placed at a point, such as a circle.
			 */
			public static class PredefinedShape {

				/**
				 * Holds only a radius; the position comes from the sibling point field.
				 */
				protected GJaxbNode.Geolocation.ItemView.PredefinedShape.Circle circle;
				protected GJaxbPoint point;

				public GJaxbNode.Geolocation.ItemView.PredefinedShape.Circle getCircle() {
					return circle;
				}

				public void setCircle(GJaxbNode.Geolocation.ItemView.PredefinedShape.Circle value) {
					this.circle = value;
				}

				public boolean isSetCircle() {
					return (this.circle != null);
				}

				public GJaxbPoint getPoint() {
					return point;
				}

				public void setPoint(GJaxbPoint value) {
					this.point = value;
				}

				public static class Circle {

					/**
					 * Boxed, so null means no radius was given.
					 */
					protected Float radius;

					public Float getRadius() {
						return radius;
					}

					public void setRadius(Float value) {
						this.radius = value;
					}

				}

			}

		}

	}

}
