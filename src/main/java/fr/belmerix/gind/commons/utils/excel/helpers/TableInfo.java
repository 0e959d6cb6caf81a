/*
 * Holds a table's total width and height, which the constructor sets and the getters read. The
 * fields are package-private, so code in the same package can change them directly.
 */
package fr.belmerix.gind.commons.utils.excel.helpers;

public class TableInfo {

	int totalWidth = 0;
	int totalHeight = 0;

	/** Constructors **/
	public TableInfo(int totalWidth, int totalHeight) {
		super();
		this.totalWidth = totalWidth;
		this.totalHeight = totalHeight;
	}

	/** Getters **/
	public int getTotalWidth() {
		return totalWidth;
	}

	public int getTotalHeight() {
		return totalHeight;
	}

}
