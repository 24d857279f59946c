package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms.gcm): only
 * the scope under which InstanceID hands out GCM tokens.
 */
public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
