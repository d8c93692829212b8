/*
 * Callbacks telling a listener when video or survey availability changes.
 */
package org.callania.eljgh.adapters;

public interface AvailabilityListener {
	public void OnVideoAvailableChange(boolean available);
	public void OnSurveyAvailableChange(boolean available);

}
