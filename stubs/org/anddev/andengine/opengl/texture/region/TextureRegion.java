// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.opengl.texture.region;

public class TextureRegion {
	private final int mTexturePositionY;
	private final int mWidth;
	private final int mHeight;

	TextureRegion(final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}
}
