// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// With no renderer there is nothing to upload a texture to.
package org.anddev.andengine.opengl.texture;

public class TextureManager {
	public void loadTexture(final Texture pTexture) {
	}
}
