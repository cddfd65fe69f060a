// Stand-in for the player engine's GL renderer: only the listener type the callers implement.
package com.lanlaza.nexplayerengine;

public class GLRenderer {
	public interface IListener {
		void onGLChangeSurfaceSize(int width, int height);
	}
}
