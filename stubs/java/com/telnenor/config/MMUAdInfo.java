/*
 * Stand-in for the ad mediation SDK (com.telnenor): what a splash request brought, handed to
 * MMUWelcomeListener.onRequestAdSuccess.
 */
package com.telnenor.config;

public class MMUAdInfo {
	/** Slot and adapter ID the ad came from. */
	public final String slotId;
	public final int adapterId;

	public MMUAdInfo(String slotId, int adapterId) {
		this.slotId = slotId;
		this.adapterId = adapterId;
	}

	@Override
	public String toString() {
		return slotId + "/" + adapterId;
	}
}
