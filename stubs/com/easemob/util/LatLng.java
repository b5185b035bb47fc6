// Stands in for the Easemob chat SDK 2.x (a small replacement): a position of a location message.
package com.easemob.util;

public class LatLng {

	public double latitude;
	public double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
