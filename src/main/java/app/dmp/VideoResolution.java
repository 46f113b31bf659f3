/*
 * Enumerates the video resolution values VGA and HD, plus UNKNOWN.
 */
package app.dmp;

public enum VideoResolution {
	VGA,
	HD,
	UNKNOWN
}
