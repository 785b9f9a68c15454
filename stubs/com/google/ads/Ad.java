/* Stand-in for the ad service's Ad: an ad that a listener hears about. */
package com.google.ads;

public interface Ad {
}
