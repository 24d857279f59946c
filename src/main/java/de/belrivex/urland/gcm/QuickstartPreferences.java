/*
 * Defines two string constants used as keys for registration-related state.
 */
package de.belrivex.urland.gcm;

public class QuickstartPreferences {

	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
