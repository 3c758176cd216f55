package com.ixtavio.mobad.api.draw;

/**
 * Stand-in for the ad mediation host's draw ad parameters (the host that loads the ad adapters as plug-ins is not
 * part of this project): only passed through the factory, which reads none of them.
 */
public class DrawAdParams {
}
