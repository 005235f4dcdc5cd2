/*
 * Holds one payment row's active flag, set once by the constructor.
 */
package com.renvalor.academy.entity;

public class AcademyPaymentData {

	private boolean active;

	public AcademyPaymentData(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
}
