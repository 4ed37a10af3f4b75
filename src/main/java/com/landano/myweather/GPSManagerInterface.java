/*
 * Callback through which GPSManager delivers a chosen position.
 */
package com.landano.myweather;

public interface GPSManagerInterface {
	public void updateWithDefinedPosition(double currentLatitude, double currentLongitude);
}
