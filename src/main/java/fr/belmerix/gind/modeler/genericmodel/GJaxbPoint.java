/*
 * Holds one position as boxed Float latitude, longitude and altitude, each null until set, so a
 * missing coordinate stays distinct from zero.
 */
package fr.belmerix.gind.modeler.genericmodel;

public class GJaxbPoint {

	protected Float latitude;
	protected Float longitude;
	protected Float altitude;

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float value) {
		this.latitude = value;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float value) {
		this.longitude = value;
	}

	public Float getAltitude() {
		return altitude;
	}

	public void setAltitude(Float value) {
		this.altitude = value;
	}

}
