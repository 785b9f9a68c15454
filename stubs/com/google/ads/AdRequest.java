/* Stand-in for the ad service's request for one ad. */
package com.google.ads;

/**
 * ErrorCode here has no constants, unlike the library's, which names reasons such as no fill.
 */
public class AdRequest {
	/** Why no ad arrived. */
	public enum ErrorCode {
	}
}
