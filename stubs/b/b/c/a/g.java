/*
 * Stand-in for the rate-dialog library's store type (an outside library not served as a jar).
 */
package b.b.c.a;

public enum g {
	GOOGLEPLAY
}
