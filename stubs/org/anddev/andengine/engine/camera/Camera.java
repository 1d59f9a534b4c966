// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// The game's camera covers the display in pixels, so scene and screen coordinates are the same.
package org.anddev.andengine.engine.camera;

public class Camera {
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
	}
}
