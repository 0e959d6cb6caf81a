/*
 * Describes one property of a concept as mutable fields, where each optional field has an isSet
 * method that only tests it for null. Number bounds and step are boxed Floats, so an absent bound
 * stays distinct from zero. Fixed values nest three levels deep: Values, then FixedValues, then a
 * lazily created list of Value items that each hold one string. A table property points through
 * objectModel to another concept type.
 */
package fr.belmerix.gind.modeler.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A property of a concept: its name, form type and category, the bounds and step of a number,
 * the fixed values a text may take, and the object model of a table.
 */
public class GJaxbMetaProperty {

	protected String name;
	/**
	 * The writer tests show it picks the cell rule: a NUMBER gets a number rule and a
	 * DATETIME_LOCAL gets a date rule with a date-time format.
	 */
	protected GJaxbFormtypeType type;
	/**
	 * The writer tests group header columns under this text, for example General and Figures.
	 */
	protected String category;
	/**
	 * The step of a number; createNumberProperty sets it on every call, even to 0, so this field
	 * is never null for properties built that way.
	 */
	protected Float decimal;
	protected Float min;
	/**
	 * With only a max set, the writer tests expect a less-or-equal rule; with both min and max
	 * set, they expect a single between rule.
	 */
	protected Float max;
	protected GJaxbMetaProperty.Values values;
	protected GJaxbEffectiveConceptType objectModel;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public GJaxbFormtypeType getType() {
		return type;
	}

	public void setType(GJaxbFormtypeType value) {
		this.type = value;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String value) {
		this.category = value;
	}

	public boolean isSetCategory() {
		return (this.category != null);
	}

	public Float getDecimal() {
		return decimal;
	}

	public void setDecimal(Float value) {
		this.decimal = value;
	}

	public boolean isSetDecimal() {
		return (this.decimal != null);
	}

	public Float getMin() {
		return min;
	}

	public void setMin(Float value) {
		this.min = value;
	}

	public boolean isSetMin() {
		return (this.min != null);
	}

	public Float getMax() {
		return max;
	}

	public void setMax(Float value) {
		this.max = value;
	}

	public boolean isSetMax() {
		return (this.max != null);
	}

	public GJaxbMetaProperty.Values getValues() {
		return values;
	}

	public void setValues(GJaxbMetaProperty.Values value) {
		this.values = value;
	}

	public boolean isSetValues() {
		return (this.values != null);
	}

	public GJaxbEffectiveConceptType getObjectModel() {
		return objectModel;
	}

	public void setObjectModel(GJaxbEffectiveConceptType value) {
		this.objectModel = value;
	}

	public boolean isSetObjectModel() {
		return (this.objectModel != null);
	}

	public static class Values {

		protected GJaxbMetaProperty.Values.FixedValues fixedValues;

		public GJaxbMetaProperty.Values.FixedValues getFixedValues() {
			return fixedValues;
		}

		public void setFixedValues(GJaxbMetaProperty.Values.FixedValues value) {
			this.fixedValues = value;
		}

		public boolean isSetFixedValues() {
			return (this.fixedValues != null);
		}

		/**
		 * The only values the property may take.
		 */
		public static class FixedValues {

			/**
			 * Null until getValue is first called; the writer tests expect the dropdown to list
			 * the values in this same order.
			 */
			protected List<GJaxbMetaProperty.Values.FixedValues.Value> value;

			/**
			 * Returns the live list, never null.
			 */
			public List<GJaxbMetaProperty.Values.FixedValues.Value> getValue() {
				if (value == null) {
					value = new ArrayList<GJaxbMetaProperty.Values.FixedValues.Value>();
				}
				return this.value;
			}

			public static class Value {

				/**
				 * One allowed value as plain text, for example capital.
				 */
				protected String content;

				public String getContent() {
					return content;
				}

				public void setContent(String value) {
					this.content = value;
				}

			}

		}

	}

}
