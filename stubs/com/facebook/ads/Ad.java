package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): any ad object, as the listeners are handed it.
 */
public interface Ad {
}
