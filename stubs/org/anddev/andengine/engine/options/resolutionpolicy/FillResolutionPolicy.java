// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
