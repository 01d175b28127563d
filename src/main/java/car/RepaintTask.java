package car;

import java.util.TimerTask;

/**
 * A TimerTask responsible for scheduling repeated canvas
 * image update and repaint events.
 */

public final class RepaintTask extends TimerTask {
	private final Digit digit;

	/**
	 * Create a new RepaintTask to manage flashing images.
	 *
	 * @param digit The Digit to be managed
	 */
	public RepaintTask (Digit digit) {
		this.digit = digit;
	}

	/**
	 * The TimerTask's run method updates the current image of a
	 * managed component, repaints the canvas, and steps the
	 * digit on the last cycle.
	 */
	public final void run() {
		// Update, repaint, and step on the last cycle
		if (Digit.getFrame(digit)>-1 && Digit.isActive(digit)) {
                        // Render the current frame into the digit's image slot
                        Digit.getCanvas(digit).images[Digit.getIndex(digit)] = digit.renderFrame(Digit.getFrame(digit)); 
                        /*
						Only the digit area of the canvas in which is needed to be
						repainted
						*/
						Digit.getCanvas(digit).repaint(Digit.getRepaintX(digit),
															Digit.getRepaintY(digit),
															Digit.getRepaintWidth(digit),
														    Digit.getRepaintHeight(digit));
						// Blocks until the paint finishes, so the frame is on screen before the
						// frame counter advances.
						Digit.getCanvas(digit).serviceRepaints();
                        Digit.advance(digit);
		}
		// This is checked after the advance above, so the frame that reaches -1 is handled in the
		// same run rather than on a later tick.
		if (Digit.getFrame(digit) == -1 && Digit.isActive(digit)) {			
						Digit.setRunning(digit,false);
						// Green marks a finished timer, unlike the red used for the selected digit
						// and the black used for the rest.
						Digit.setColor(digit,0x00ff00); 
                        Digit.getCanvas(digit).setTitle(Digit.getTitle(digit));
                        Digit.getCanvas(digit).repaint(Digit.getRepaintX(digit),
															Digit.getRepaintY(digit),
															Digit.getRepaintWidth(digit),
														    Digit.getRepaintHeight(digit));
						Digit.getCanvas(digit).serviceRepaints(); 
                        try {
							// step runs after the final repaint, and a failure is only logged, so
							// the timer task keeps running.
							digit.step();
						}
						catch (Exception e) {
							// If an error occurs, print the stack trace of the Exception thrown
                			e.printStackTrace();
						}
                        
		}

	}

}
