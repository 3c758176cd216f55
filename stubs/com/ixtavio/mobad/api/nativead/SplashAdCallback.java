package com.ixtavio.mobad.api.nativead;

/**
 * Stand-in for the ad mediation host's splash ad callback (the host that loads the ad adapters as plug-ins is not
 * part of this project): only named in the factory, whose adapters serve none.
 */
public interface SplashAdCallback {
}
