package car;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the label strip above a digit into the canvas' back-buffer
 * at images[index+4].
 */
public final class Renderer {
	private final TimerCanvas canvas;
	private final int color;
	private final int index;
	/** True once update has drawn the strip. */
	private boolean upToDate;

	/**
	 * Create a new Renderer for one digit's strip.
	 *
	 * @param canvas The canvas owning the back-buffer
	 * @param color The label's color
	 * @param index The digit's index
	 */
	public Renderer(TimerCanvas canvas, int color, int index) {
		this.canvas = canvas;
		this.color = color;
		this.index = index;
	}

	/** Draw the label on white into the strip's image. */
	public void update() {
		// Slots 4 to 7 hold the label strips, after the four digit images.
		Image image = canvas.images[index + 4];
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(color);
		g.setFont(Labels.font);
		// Numbered from 1, at the strip's top left.
		g.drawString(Labels.timerPrefixAlt + (index + 1), 0, 0, Graphics.TOP|Graphics.LEFT);
		// Set after drawing and never cleared in this class.
		upToDate = true;
	}

	/** @return true once update has drawn the strip */
	public boolean isUpToDate() {
		return upToDate;
	}
}
