/*
 * Drives the Main MIDlet through MicroEmulator's headless phone, calling commandAction and
 * keyPressed directly and then checking the pixels of canvas.images and the digits' state. One
 * Main and its TimerCanvas are fetched once in startMidlet and shared by every test, so each test
 * depends on the selection and timers the earlier ones leave behind. The helpers start,
 * waitForEnd, pressPound and current wrap the user steps and the waits on the phone's event
 * thread.
 */
package car;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless phone and uses it as a user
 * would. Each test leaves timer 1 selected and all timers stopped; the Exit
 * test ends the MIDlet, so it is named to run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
	/**
	 * shows compares only the low 24 bits, so these values match pixels whatever their alpha.
	 */
	private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLACK = 0;

	private static Main main;
	private static TimerCanvas canvas;

	/** Start the MIDlet and wait for its first paint. */
	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "car.Main"});
		main = (Main) MIDletBridge.getCurrentMIDlet();
		// Polls at most 50 times at 100 ms, about five seconds, until a screen is current and Main
		// reports that the canvas has been painted.
		for (int i = 0; i < 50 && (current() == null || main.isFirstTime()); i++) Thread.sleep(100);
		canvas = (TimerCanvas) current();
	}

	@Test
	public void startShowsFourTimersWithTimerOneSelected() throws Exception {
		assertSame(canvas, current());
		assertFalse(main.isFirstTime());
		for (int i = 0; i < 4; i++) {
			assertEquals(-1, Digit.getFrame(canvas.digits[i]));
			// Only image 0 may contain red; the next line checks that every other digit image
			// contains black.
			assertEquals(i == 0, shows(canvas.images[i], RED));
			assertTrue(shows(canvas.images[i], i == 0 ? RED : BLACK));
			assertTrue(shows(canvas.images[i + 4], BLACK));
		}
	}

	@Test
	public void arrowsMoveTheSelection() {
		press(Canvas.RIGHT);
		assertEquals(1, canvas.getSelected());
		// The test expects the title to be the prefix, the 1-based number, then " sel.".
		assertEquals(Labels.timerPrefix + 2 + " sel.", canvas.getTitle());
		assertTrue(shows(canvas.images[1], RED));
		assertFalse(shows(canvas.images[0], RED));
		// Up and down stay in a column: from top right to bottom right
		press(Canvas.DOWN);
		assertEquals(2, canvas.getSelected());
		// UP from 2 returns to 1, then LEFT goes back to 0, which the later tests rely on.
		press(Canvas.UP);
		press(Canvas.LEFT);
		assertEquals(0, canvas.getSelected());
	}

	@Test
	public void setShowsTheFormAndApplyStartsTheSelectedTimer() throws Exception {
		main.commandAction(main.setCommand, canvas);
		Form form = (Form) current();
		assertEquals(Labels.timerPrefix + 1, form.getTitle());
		TextField field = (TextField) form.get(0);
		field.setString("0:0:1");
		main.commandAction(main.cancelCommand, form);
		assertSame(canvas, current());
		// Cancel returns to the canvas without parsing, so digit 0 keeps frame -1 even though text
		// was typed.
		assertEquals(-1, Digit.getFrame(canvas.digits[0]));

		// "" fails at once because the end counts as ':' with no digits, "0:5" has only two parts,
		// and "0:0:0" parses to 0, which Apply rejects because it needs more than 0 seconds.
		String[] wrong = {"", "0:5", "0:0:0"};
		for (int i = 0; i < wrong.length; i++) {
			field.setString(wrong[i]);
			main.commandAction(main.applyCommand, form);
			assertEquals(wrong[i], Labels.warningTitle, ((Alert) current()).getTitle());
			assertFalse(canvas.digits[0].isReady());
		}
		field.setString("0:0:1");
		main.commandAction(main.applyCommand, form);
		assertSame(canvas, current());
		assertTrue(canvas.digits[0].isReady());
		waitForEnd(canvas.digits[0]);
		// Clears the finished timer so the next test starts with every timer stopped.
		pressPound();
	}

	@Test
	public void timerRunsDownAndTurnsGreen() throws Exception {
		Digit digit = start("0:0:1");
		assertTrue(Digit.isActive(digit));
		waitForEnd(digit);
		// Runs any pending repaint before the image is read.
		canvas.serviceRepaints();
		assertFalse(Digit.isActive(digit));
		assertEquals(-1, Digit.getFrame(digit));
		assertEquals(Digit.getTitle(digit), canvas.getTitle());
		assertTrue(shows(canvas.images[0], GREEN));
		pressPound();
	}

	@Test
	public void poundResetsFinishedTimersAndLeavesRunningOnes() throws Exception {
		Digit finished = start("0:0:1");
		press(Canvas.RIGHT);
		Digit running = start("0:0:9");
		// Set again, it keeps its one task and counts no faster
		start("0:0:9");
		waitForEnd(finished);
		pressPound();
		assertFalse(shows(canvas.images[0], GREEN));
		assertTrue(shows(canvas.images[0], BLACK));
		Thread.sleep(1000);
		assertTrue(running.isReady());
		int frame = Digit.getFrame(running);
		// After at least two seconds of a 9-second count, 6 to 8 allows for timing slack but fails
		// if the digit counted faster.
		assertTrue("frame " + frame, frame >= 6 && frame < 9);
		// Restarts digit 1 with one second so the test need not wait nine.
		start("0:0:1");
		waitForEnd(running);
		pressPound();
		press(Canvas.LEFT);
	}

	@Test
	public void italianLocaleGivesItalianLabels() throws Exception {
		URL classes = Labels.class.getProtectionDomain().getCodeSource().getLocation();
		// Labels reads the locale once, so it is loaded anew beside the one in use
		ClassLoader loader = new URLClassLoader(new URL[] {classes}, MainTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only car.Labels is defined by this loader; every other class still comes from
				// the parent, so just Labels runs its static setup again.
				return name.equals("car.Labels") ? findClass(name) : super.loadClass(name, resolve);
			}
		};
		// Set before loadClass so the fresh Labels reads it, and cleared in finally so later tests
		// keep the default locale.
		System.setProperty("microedition.locale", "it-IT");
		try {
			Class<?> labels = loader.loadClass("car.Labels");
			assertEquals("Imposta", labels.getField("setLabel").get(null));
			assertEquals("ore : min : sec", labels.getField("hmsFormat").get(null));
		}
		finally {
			System.clearProperty("microedition.locale");
		}
	}

	@Test
	public void timeIsParsedAsHoursMinutesSeconds() {
		assertEquals(1500, Main.parseSeconds("0:25:0"));
		// (1*60 + 2)*60 + 3 = 3723; leading zeros are allowed.
		assertEquals(3723, Main.parseSeconds("01:2:03"));
		// "1::3" and "1:2:" fail on a ':' with no digits before it, and '-', letters and the
		// trailing space fail as non-digits.
		String[] wrong = {"", "5", "1:2", "1:2:3:4", "1::3", ":1:2", "1:2:", "a:0:0", "-1:0:0", "1:2:3 "};
		for (int i = 0; i < wrong.length; i++) assertEquals(wrong[i], -1, Main.parseSeconds(wrong[i]));
	}

	@Test
	public void framesAreWrittenAsHoursMinutesSeconds() {
		assertEquals("00:00:00", Digit.format(0));
		assertEquals("00:25:00", Digit.format(1500));
		// 36179 = 10*3600 + 2*60 + 59.
		assertEquals("10:02:59", Digit.format(36179));
	}

	@Test
	public void repaintRegionsLieBelowTheLabelStrips() {
		int halfWidth = canvas.getWidth()/2, halfHeight = canvas.getHeight()/2;
		int fontHeight = Labels.font.getHeight();
		// Quarters run top left, top right, bottom right, bottom left.
		int[] x = {0, halfWidth, halfWidth, 0}, y = {0, 0, halfHeight, halfHeight};
		for (int i = 0; i < 4; i++) {
			Digit digit = canvas.digits[i];
			assertEquals(x[i], Digit.getRepaintX(digit));
			assertEquals(y[i] + fontHeight, Digit.getRepaintY(digit));
			assertEquals(halfWidth, Digit.getRepaintWidth(digit));
			assertEquals(halfHeight - fontHeight, Digit.getRepaintHeight(digit));
		}
	}

	@Test
	public void zExitEndsTheMidlet() {
		main.commandAction(main.exitCommand, canvas);
		// notifyDestroyed ends the MIDlet, so the bridge no longer returns main.
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
	}

	/** Set the selected timer to the time typed, and apply it. */
	private static Digit start(String time) throws InterruptedException {
		main.commandAction(main.setCommand, canvas);
		Form form = (Form) current();
		((TextField) form.get(0)).setString(time);
		main.commandAction(main.applyCommand, form);
		return canvas.digits[canvas.getSelected()];
	}

	/** Wait, at most five seconds, until the timer is no longer active. */
	private static void waitForEnd(Digit digit) throws InterruptedException {
		// Up to 50 polls of 100 ms, enough for a timer of a few seconds.
		for (int i = 0; i < 50 && Digit.isActive(digit); i++) Thread.sleep(100);
		assertFalse(Digit.isActive(digit));
	}

	private static void press(int gameAction) {
		// keyPressed takes a key code, so the game action is mapped through the canvas first.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	private static void pressPound() {
		canvas.keyPressed(Canvas.KEY_POUND);
		canvas.serviceRepaints();
	}

	/** @return the screen shown once the phone's pending events have run */
	private static Displayable current() throws InterruptedException {
		final boolean[] done = {false};
		// The runnable is queued behind the events already pending, so once it has run those
		// screen changes have taken effect; the wait lasts at most 100 × 10 ms.
		Display.getDisplay(main).callSerially(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		for (int i = 0; i < 100 && !done[0]; i++) Thread.sleep(10);
		return Display.getDisplay(main).getCurrent();
	}

	/** @return true if any pixel of the image has the color */
	private static boolean shows(Image image, int color) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < pixels.length; i++) if ((pixels[i] & 0xFFFFFF) == color) return true;
		return false;
	}
}
