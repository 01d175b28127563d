package car;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Canvas subclass showing the four timers, responsible for managing
 * input and rendering the user interface.
 */
public final class TimerCanvas extends Canvas {
	/** The Main MIDlet. */
	private Main main;

	// Digit management
	Digit digits[] = new Digit[4];
	private int         selected = 0;
	private int         previous = 0;
	private int halfWidth;
	private int halfHeight;

	// Back-buffer management
	Image images[]                 = new Image[8];
	Renderer renderers[] = new Renderer[4];
	
	/** The font used for the timer labels. */
	private Font        font;
	private int         fontHeight;


        /**
         * Create and initialize a new TimerCanvas, managed by the
         * supplied MIDlet.
         *
         * @param main The MIDlet that manages this Canvas
         */
        public TimerCanvas( Main main ){
		this.main = main;

		// Font metrics used to lay out the timers.
		font = Labels.font;
		fontHeight = font.getHeight(); 
	}


	/** Support directional navigation among the digits.	*/
	protected final void keyPressed (int keyCode) {
		switch (getGameAction(keyCode)) {
                
                	// Up and down both toggle vertically within a column (0 with 3, 1 with 2), so
                	// the old cell and the new cell are repainted as two separate regions.
                	case Canvas.UP:
			case Canvas.DOWN:
				switch (selected) {
					case 0:
						selected = 3;
						previous = 0;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						// For a quarter at row y, the repaint region starts at y+fontHeight and
						// has height halfHeight-fontHeight, which skips its label strip.
						repaint(0,halfHeight+fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						repaint(0,fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						break;
					case 1:
						selected = 2;
						previous = 1;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						repaint(halfWidth,fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						repaint(halfWidth,halfHeight+fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						break;
					case 2:
						selected = 1;
						previous = 2;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						repaint(halfWidth,fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						repaint(halfWidth,halfHeight+fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						break;
					case 3:
						selected = 0;
						previous = 3;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						repaint(0,fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						repaint(0,halfHeight+fontHeight,halfWidth,halfHeight-fontHeight);
						serviceRepaints();
						break;
				}
				break;


			// Left and right toggle within a row (0 with 1, 3 with 2), so one full-width strip
			// covers both cells.
			case Canvas.LEFT:
			case Canvas.RIGHT:
				switch (selected) {
					case 0:
						selected = 1;
						previous = 0;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						// Shifting halfWidth left by 1 doubles it to the full width, e.g. 88
						// becomes 176.
						repaint(0,fontHeight,halfWidth<<1,halfHeight-fontHeight);
						serviceRepaints();
						break;
					case 1:
						selected = 0;
						previous = 1;
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						repaint(0,fontHeight,halfWidth<<1,halfHeight-fontHeight);
						serviceRepaints();
						break;
					case 2:
						selected = 3;
						previous = 2;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						repaint(0,halfHeight+fontHeight,halfWidth<<1,halfHeight-fontHeight);
						serviceRepaints();
						break;
					case 3:
						selected = 2;
						previous = 3;
						digits[selected].setColor(0xFF0000);
						digits[previous].setColor(0x000000);
						setTitle(Labels.timerPrefix + (selected+1) + " sel.");
						repaint(0,halfHeight+fontHeight,halfWidth<<1,halfHeight-fontHeight);
						serviceRepaints();
						break;
				}			
		}
		
		// Pressing the Pound key resets the digits that are not ready.
		switch (keyCode) {
			// This check is separate from the game-action switch above, so it runs even after a
			// navigation key was handled.
			case Canvas.KEY_POUND:
				for (int i = 0; i < digits.length; i++) {
					// An exception from one digit is ignored so the remaining digits still get a
					// reset.
					try { if (!digits[i].isReady()) digits[i].reset(); }
					catch (Exception e) {}
				}

		}
	}
	
	/** Inherit defined key press handler. */
	protected final void keyRepeated (int keyCode) {
		// Holding a key repeats navigation, and repeats the pound reset as well.
		keyPressed(keyCode);
	}

	/** Repaint the display. */
	protected final void paint (Graphics g) {
		/**
		Set the coordinates of the upper left corner
		of the region of the back-buffered image to be drawn
		and the coordinates of the upper left corner
		where said region should be drawn in the canvas 
		*/
		int iX = 0;
		int iY = fontHeight;
		int bX = 0;
		int bY = fontHeight;

		// Half of the canvas size
		halfWidth = getWidth()/2;
		// Both halves are recomputed on every paint, so keyPressed uses the size from the latest
		// paint; before the first paint they are still 0 and its repaint regions are empty.
		halfHeight = getHeight()/2;

		try {
			// Create Digits, if necessary, and ready them for display.
			for (int i = 0; i < digits.length; i++) {
				if (digits[i] == null) {
					// Only digit 0 starts red, matching the initial value of selected; the others
					// start black.
					if (i == 0) digits[i] = new Digit(this,halfWidth,halfHeight,0xFF0000,i); else digits[i] = new Digit(this,halfWidth,halfHeight,0x00000000,i);
				}
				// Render the first frame on the first paint or when the digit is not ready
				if (main.isFirstTime() || !digits[i].isReady()) images[i] = digits[i].renderFrame(0);

				// Digits 0 and 1 sit in the top row and 3 and 2 in the bottom row, so index order
				// runs clockwise from top left; keyPressed relies on this layout.
				switch (i) {
					case 0:
						iX = 0;
						iY = fontHeight;
						bX = 0;
						bY = 0;
					break;
					case 1:
						iX = halfWidth;
						iY = fontHeight;
						bX = halfWidth;
						bY = 0;
					break;
					case 2:
						iX = halfWidth;
						iY = halfHeight+fontHeight;
						bX = halfWidth;
						bY = halfHeight;
					break;
					case 3:
						iX = 0;
						iY = halfHeight+fontHeight;
						bX = 0;
						bY = halfHeight;
					break;
				}
				// Draw the digit
				g.drawImage(images[i],iX,iY,Graphics.TOP|Graphics.LEFT); 
				// Ready doubled digits buffers, if necessary (on first paint)
                                
				if (main.isFirstTime()) {
                                	// Each digit's label buffer lives at images[i+4], so images
                                	// must hold twice as many slots as digits.
                                	images[i+4] = Image.createImage(halfWidth,fontHeight);
					renderers[i] = new Renderer(this,0,i);
					renderers[i].update();
					
				}
                                
        			// Double buffering
				else if (!renderers[i].isUpToDate()) {
					renderers[i].update();
				}
                                
        			// The label strip is drawn at the top of the digit's quarter, and the digit
        			// image is drawn fontHeight lower, beneath it.
        			g.drawImage(images[i+4],bX,bY,0);
			}
			// Cleared only after all four digits and renderers exist; if an exception stops the
			// loop early, the flag stays set and the next paint rebuilds them.
			main.setFirstTime(false);
		}
		// If an error occurs, print the stack trace of the Exception thrown
                catch (Exception e) {
                	e.printStackTrace();
                }
	}

	public final int getSelected() {
		return selected;
	}

}
