// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// With no renderer there is nothing to load a font into.
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
	}
}
