package com.ixtavio.mobad.api.nativead;

/**
 * Stand-in for the ad mediation host's native ad request parameters (the host that loads the ad adapters as plug-ins
 * is not part of this project): only passed through the factory, which reads none of them.
 */
public class AdRequestParams {
}
