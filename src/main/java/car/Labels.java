package car;

import javax.microedition.lcdui.Font;

/** Support class for proper localization of main Labels */

public final class Labels {

	/** 1 if the current locale is Italian, 0 otherwise */
	private static int    italian;

	/** Label used as prefix to timer numbers */
	public static String  timerPrefix;

	/** Hours Minutes and Seconds label */
	public static String hmsFormat;

	/** 
		Shared font instance used by TimerCanvas
	*/ 
	public static  Font  font;

	/** Warning title label */
	public static String  warningTitle;
	/** Set option label */
	public static String  setLabel;
	/** Exit option label */
	public static String  exitLabel;
	/** Apply option label */
	public static String  applyLabel;
	/** Cancel option label */
	public static String  cancelLabel;
	/** Alternate timer number label */
	public static String timerPrefixAlt;
	
	static {
		// check for italian locale
		String locale = System.getProperty("microedition.locale");
		// A locale of null counts as non-Italian, so the English labels are the default.
		if ((locale!=null)&&(locale.startsWith("it"))) {
			italian = 1;
		}
		else italian = 0;
		// TimerCanvas reads this font for its layout metrics, so it has to be set before the first
		// TimerCanvas is constructed.
		font =  Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// The two prefixes differ only in the English spacing; the Italian text is the same in
		// both.
		timerPrefix = (italian==1 ? "Timer n. ": "Timer:  # ");
		hmsFormat = (italian==1 ? "ore : min : sec" : "h  :  m  :  s");
		warningTitle = (italian==1 ? "Attenzione!" : "Warning!");
		setLabel = (italian==1 ? "Imposta" : "Set");
		exitLabel = (italian==1 ? "Esci" : "Exit");
		applyLabel = (italian==1 ? "Applica" : "Apply");
		cancelLabel = (italian==1 ? "Cancella" : "Cancel");
		timerPrefixAlt = (italian==1 ? "Timer n. ": "Timer # ");

	}	
	
	/**
	 * Only static members exist, so instances are blocked.
	 */
	private Labels() {
	}
	/** @return value of static field italian */
	public static int getItalian() {
		// Returns 1 for Italian and 0 otherwise, never any other value.
		return italian;
	}
}
