/*
 * Contract for a full-screen view driven by a BaseDisplay. The view is attached with
 * setBaseDispaly, drawn by show and render, started by ready and detached by hide, and it receives
 * pointer, hold, click and key input.
 */
package org.brinelia.view;

public interface Viewable {
	
	void sizeChanged() throws Exception;
	void hide();
	void setBaseDispaly(BaseDisplay display);
	void show() throws Exception;
	void ready();
	int getWidth();
	int getHeight();
	void flushGraphics(int x, int y, int width, int height);
	void click(int x, int y) throws Exception;
	BaseDisplay getBaseDisplay();
	void hideMessageBox() throws Exception;
	void pointerDragged(int x, int y) throws Exception;
	void pointerPressed(int x, int y) throws Exception;
	void pointerReleased(int x, int y) throws Exception;
	void hold(int x, int y) throws Exception;
	void keyPressed(int c) throws Exception;
	void render() throws Exception;
	
}
