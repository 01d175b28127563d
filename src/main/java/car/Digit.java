package car;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * One countdown timer, shown in one quarter of the TimerCanvas:
 * index 0 top left, 1 top right, 2 bottom right, 3 bottom left.
 */
public final class Digit {
	/**
	 * The region sizes below all assume the single font height read in the constructor.
	 */
	private final TimerCanvas canvas;
	private final int index;
	private final int halfWidth;
	private final int halfHeight;
	private final int fontHeight;

	/** Seconds left; -1 while the digit does not count. */
	private int frame = -1;
	/** True while the digit counts down. */
	private boolean running;
	/** True from set until step; RepaintTask acts only on active digits. */
	private boolean active;
	/** Red when selected, black otherwise, green when finished. */
	private int color;
	/** Ticks the RepaintTask once a second, from the first set on. */
	private Timer timer;

	/**
	 * Create a new Digit, not counting.
	 *
	 * @param canvas The canvas showing it
	 * @param halfWidth Half the canvas width
	 * @param halfHeight Half the canvas height
	 * @param color Its starting color
	 * @param index Its quarter of the canvas
	 */
	public Digit(TimerCanvas canvas, int halfWidth, int halfHeight, int color, int index) {
		this.canvas = canvas;
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		this.color = color;
		this.index = index;
		fontHeight = Labels.font.getHeight();
	}

	/**
	 * Start counting down, in the selection's red.
	 *
	 * @param seconds The seconds to count
	 */
	public void set(int seconds) {
		frame = seconds;
		// Main sets only the selected digit, so a started digit takes the selection's red.
		color = 0xFF0000;
		running = true;
		active = true;
		// One task for each digit, however often it is set
		if (timer == null) {
			timer = new Timer();
			// Delay 0 runs the first tick at once, then one every 1000 ms.
			timer.schedule(new RepaintTask(this), 0, 1000);
		}
	}

	/** Stop counting and sound the alarm once the frame has passed 0. */
	public void step() throws MediaException {
		// Only active is cleared; running stays true until setRunning or reset clears it.
		active = false;
		// Tone 81 for 1000 ms at volume 100, the top of playTone's 0 to 100 range.
		Manager.playTone(81, 1000, 100);
	}

	/** Back to 00:00:00, not counting, in the selection's color. */
	public void reset() {
		running = false;
		active = false;
		frame = -1;
		// A reset digit is red only if it is still the selected one, else black, replacing the
		// finished green.
		color = (canvas.getSelected() == index ? 0xFF0000 : 0x000000);
		// Only the digit's region is repainted, leaving its label strip as drawn.
		canvas.repaint(getRepaintX(this), getRepaintY(this), getRepaintWidth(this), getRepaintHeight(this));
	}

	/** @return true if the digit is counting, so its RepaintTask keeps its image */
	public boolean isReady() {
		return running;
	}

	/** @param color The new color of the digit */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Draw a frame as hh:mm:ss in the digit's color on white.
	 *
	 * @param frame The seconds left
	 * @return A new image the size of the digit's region
	 */
	public Image renderFrame(int frame) {
		// Same size as the repaint region: a quarter of the canvas less one font height for the
		// label strip.
		Image image = Image.createImage(halfWidth, halfHeight - fontHeight);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(color);
		g.setFont(Labels.font);
		// Centred by HCENTER at half the width, and by equal space above and below one line: a
		// height of 140 with a font of 20 gives y = 60.
		g.drawString(format(frame), halfWidth/2, (image.getHeight() - fontHeight)/2, Graphics.TOP|Graphics.HCENTER);
		return image;
	}

	/** @return the seconds as hh:mm:ss */
	static String format(int frame) {
		// 36179 gives 10, then 602 % 60 = 2, then 59, so "10:02:59"; hours are not capped and may
		// run past two digits.
		return twoDigits(frame/3600) + ":" + twoDigits(frame/60%60) + ":" + twoDigits(frame%60);
	}

	/** @return the number with a leading zero below 10 */
	private static String twoDigits(int n) {
		// Only values below 10 are padded; 100 stays "100".
		return (n < 10 ? "0" : "") + n;
	}

	/** @return the seconds left of the digit, -1 if it does not count */
	public static int getFrame(Digit digit) {
		return digit.frame;
	}

	/** @return true if RepaintTask should act on the digit */
	public static boolean isActive(Digit digit) {
		return digit.active;
	}

	/** @return the canvas showing the digit */
	public static TimerCanvas getCanvas(Digit digit) {
		return digit.canvas;
	}

	/** @return the digit's quarter of the canvas */
	public static int getIndex(Digit digit) {
		return digit.index;
	}

	/** @return the canvas title for the digit */
	public static String getTitle(Digit digit) {
		return Labels.timerPrefix + (digit.index + 1);
	}

	/** Count one second down. */
	public static void advance(Digit digit) {
		// No lower bound is kept here.
		digit.frame--;
	}

	/** @param running false once the digit has finished */
	public static void setRunning(Digit digit, boolean running) {
		digit.running = running;
	}

	/** @param color The new color of the digit */
	public static void setColor(Digit digit, int color) {
		digit.setColor(color);
	}

	/** @return x of the digit's region, below its label strip */
	public static int getRepaintX(Digit digit) {
		// Indexes 1 and 2 form the right column.
		return (digit.index == 1 || digit.index == 2 ? digit.halfWidth : 0);
	}

	/** @return y of the digit's region, below its label strip */
	public static int getRepaintY(Digit digit) {
		// Indexes 0 and 1 form the top row; adding the font height skips the label strip.
		return (digit.index < 2 ? 0 : digit.halfHeight) + digit.fontHeight;
	}

	/** @return width of the digit's region */
	public static int getRepaintWidth(Digit digit) {
		return digit.halfWidth;
	}

	/** @return height of the digit's region, below its label strip */
	public static int getRepaintHeight(Digit digit) {
		return digit.halfHeight - digit.fontHeight;
	}
}
