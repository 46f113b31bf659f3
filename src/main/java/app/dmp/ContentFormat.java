/*
 * Enum of content formats: UNKNOWN, DTCP and JPEG_TN, with no other behaviour.
 */
package app.dmp;

public enum ContentFormat {
	UNKNOWN,
	DTCP,
	JPEG_TN
}
