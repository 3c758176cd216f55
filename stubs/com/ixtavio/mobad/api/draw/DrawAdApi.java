package com.ixtavio.mobad.api.draw;

/**
 * Stand-in for the ad mediation host's draw ad interface (the host that loads the ad adapters as plug-ins is not
 * part of this project): only named in the factory, whose adapters serve none.
 */
public interface DrawAdApi {
}
