// Plain stand-in for the banner ads library: no ad network is reached.
package com.google.ads;

/**
 * Stand-in of an ad request: the targeting it carries and the reasons a load can fail.
 */
public class AdRequest {

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private Gender gender = Gender.UNKNOWN;

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}
}
