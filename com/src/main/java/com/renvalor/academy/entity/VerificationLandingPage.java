package com.renvalor.academy.entity;

/**
 * Pages a user lands on after sign-in or verification.
 */
public enum VerificationLandingPage {
	CALENDAR("./calendar.jsp"),
	ACADEMY_LP("./ac-landing-page.jsp"),
	ACADEMY_LPC("./ac-landing-page-checkout.jsp");

	private String url;

	private VerificationLandingPage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
