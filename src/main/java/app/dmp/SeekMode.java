/*
 * Enumerates seek modes: byte range, time base, both, or UNKNOWN.
 */
package app.dmp;

public enum SeekMode {
	BYTE_RANGE,
	TIME_BASE,
	BYTE_AND_TIME,
	UNKNOWN
}
