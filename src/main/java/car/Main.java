package car;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the TimerCanvas and handles
 * the Set and Exit commands and the form where a timer is set.
 */
public final class Main extends MIDlet implements CommandListener {
	/** True until the canvas has been painted the first time. */
	private boolean firstTime = true;

	private final TimerCanvas canvas;
	private final Form form;
	private final TextField field;
	// The commands, which the tests in this package use as a user would
	final Command setCommand    = new Command(Labels.setLabel, Command.SCREEN, 1);
	final Command exitCommand   = new Command(Labels.exitLabel, Command.EXIT, 1);
	final Command applyCommand  = new Command(Labels.applyLabel, Command.OK, 1);
	final Command cancelCommand = new Command(Labels.cancelLabel, Command.CANCEL, 1);

	/** Create the canvas and the form, with their commands. */
	public Main() {
		canvas = new TimerCanvas(this);
		canvas.addCommand(setCommand);
		canvas.addCommand(exitCommand);
		canvas.setCommandListener(this);

		// Eight characters hold "hh:mm:ss", too few for the sum to overflow
		field = new TextField(Labels.hmsFormat, "", 8, TextField.ANY);
		form = new Form(Labels.timerPrefix);
		form.append(field);
		form.addCommand(applyCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
	}

	/** Show the timers. */
	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	/** Nothing to release on pause; the timers keep counting. */
	protected void pauseApp() {
	}

	/** Nothing to save on exit. */
	protected void destroyApp(boolean unconditional) {
	}

	/** Handle Set and Exit on the canvas, Apply and Cancel on the form. */
	public void commandAction(Command c, Displayable d) {
		Display display = Display.getDisplay(this);
		if (c == setCommand) {
			// Timers are numbered from 1 in the title.
			form.setTitle(Labels.timerPrefix + (canvas.getSelected() + 1));
			display.setCurrent(form);
		}
		else if (c == applyCommand) {
			int seconds = parseSeconds(field.getString());
			// Rejects both malformed text (-1) and "0:0:0", which parses to 0; the alert then
			// returns to the form, keeping the typed text.
			if (seconds > 0) {
				// Starts the digit selected now; a running one restarts with the new time.
				canvas.digits[canvas.getSelected()].set(seconds);
				display.setCurrent(canvas);
			}
			else display.setCurrent(new Alert(Labels.warningTitle, Labels.hmsFormat, null, AlertType.WARNING), form);
		}
		else if (c == cancelCommand) {
			display.setCurrent(canvas);
		}
		else if (c == exitCommand) {
			// notifyDestroyed does not call destroyApp, so it is called first.
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * Read hours:minutes:seconds, three whole numbers, as seconds.
	 *
	 * @param text The typed time, as "0:25:0"
	 * @return The seconds, or -1 if the text is not of that form
	 */
	static int parseSeconds(String text) {
		int seconds = 0, part = 0, digits = 0, parts = 0;
		// The end of the text closes the last number as a ':' would
		for (int i = 0; i <= text.length(); i++) {
			char c = (i < text.length() ? text.charAt(i) : ':');
			// Any other character, a sign or a space included, ends the parse with -1.
			if (c >= '0' && c <= '9') {
				// No digit limit per part, and minutes and seconds are not capped at 59: "0:90:0"
				// gives 5400.
				part = part*10 + (c - '0');
				digits++;
			}
			else if (c == ':' && digits > 0) {
				// Each closed part shifts the total by 60: "01:2:03" gives (1*60 + 2)*60 + 3 =
				// 3723.
				seconds = seconds*60 + part;
				part = 0;
				digits = 0;
				parts++;
			}
			else return -1;
		}
		// Exactly three parts; "1:2" and "1:2:3:4" both fail.
		return (parts == 3 ? seconds : -1);
	}

	/** @return true until the canvas has been painted the first time */
	public boolean isFirstTime() {
		return firstTime;
	}

	/** @param firstTime false once the canvas has been painted */
	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}
}
