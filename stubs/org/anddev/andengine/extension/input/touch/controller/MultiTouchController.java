// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// Touches reach the scene the same way with or without it.
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;

public class MultiTouchController {
	public MultiTouchController() throws MultiTouchException {
	}
}
