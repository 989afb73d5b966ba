/*
 * Exercises Countdown through its static main entry: run launches it, finds the showing frame
 * titled "Countdown", and polls the applet's countdown text until it leaves "starting...", so
 * assertions see a real tick. Tests then check display parameters, the status label, thread
 * shutdown on window closing, past-target messages and the helpers getLeftTime, getTimeInMillis
 * and str_replace.
 */
package www.powerweb99.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

public class CountdownTest {
    
    /** Starts the program as main does and waits for the first tick. */
    static Frame run(String... args) throws Exception {
	Countdown.main(args);
	for (Frame f : Frame.getFrames()) {
	    if (f.isShowing() && "Countdown".equals(f.getTitle())) {
		while ("starting...".equals(applet(f).countdown)) {
		    Thread.sleep(50);
		}
		return f;
	    }
	}
	throw new AssertionError("no frame");
    }
    
    static Countdown applet(Frame f) {
	return (Countdown) f.getComponent(0);
    }
    
    static void close(Frame f) {
	f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
    }
    
    @Test(timeout = 10000)
    public void countsDownInTheFrameAndStopsWhenClosed() throws Exception {
	GregorianCalendar t = new GregorianCalendar();
	// 49 hours is 2 days 1 hour, so once a little time passes the text reads 2 days with hour 00
	// or 01, which the regex allows.
	t.setTimeInMillis(System.currentTimeMillis() + (49 * 3600 * 1000L));
	// Calendar months are zero-based, hence the +1 for the one-based STOP_MONTH.
	Frame f = run("stop_year=" + t.get(Calendar.YEAR), "STOP_MONTH=" + (t.get(Calendar.MONTH) + 1),
		      "STOP_DAY=" + t.get(Calendar.DATE), "STOP_HOUR=" + t.get(Calendar.HOUR_OF_DAY),
		      "STOP_MINUTE=" + t.get(Calendar.MINUTE), "STOP_SECOND=" + t.get(Calendar.SECOND),
		      "OUTPUT=*d days *h:*m:*s", "BOLD=TRUE", "FONTSIZE=20", "FONTCOLOR=#FF0000");
	Countdown applet = applet(f);
	assertTrue(applet.countdown, applet.countdown.matches("02 days 0[01]:\\d\\d:\\d\\d"));
	assertTrue(applet.getFont().isBold());
	assertEquals(20, applet.getFont().getSize());
	assertEquals(Color.RED, applet.getForeground());
	Label status = (Label) f.getComponent(1);
	while (status.getText().isEmpty()) {
	    Thread.sleep(50);
	}
	assertTrue(status.getText().startsWith("Countdown Applet"));
	// The thread is captured first because closing is expected to set th to null.
	Thread ticking = applet.th;
	close(f);
	// The bounded join lets a thread that never stops fail the assertion instead of hanging.
	ticking.join(2000);
	assertFalse(ticking.isAlive());
	assertNull(applet.th);
	assertFalse(f.isDisplayable());
    }
    
    @Test(timeout = 10000)
    public void pastTargetShowsTheMessage() throws Exception {
	Frame f = run("STOP_YEAR=2000", "STOP_MONTH=1", "STOP_DAY=1", "MESSAGE=Done");
	assertEquals("Done", applet(f).countdown);
	close(f);
	f = run("STOP_YEAR=2000", "STOP_MONTH=1", "STOP_DAY=1");
	assertEquals("Countdown reached!", applet(f).countdown);
	close(f);
    }
    
    @Test(timeout = 10000)
    public void rulesOfTheCount() {
	Countdown cd = new Countdown();
	// 100000 s is 1 day 3 h 46 min 40 s; the extra 500 ms keeps the whole-second count there
	// despite time passing before the call.
	String[] left = cd.getLeftTime(System.currentTimeMillis() + 100000500L);
	assertEquals("01 03 46 40", String.join(" ", left));
	assertEquals("-1", cd.getLeftTime(System.currentTimeMillis() - 1000)[0]);
	GregorianCalendar dec = new GregorianCalendar();
	// Month 12 is passed one-based and must land in December.
	dec.setTimeInMillis(cd.getTimeInMillis(2027, 12, 24, 0, 0, 0));
	assertEquals(Calendar.DECEMBER, dec.get(Calendar.MONTH));
	// Inserted text containing the search string is not searched again.
	assertEquals("ax*dxbx*dx", Countdown.str_replace("a*db*d", "*d", "x*dx"));
	assertEquals("abc", Countdown.str_replace("abc", "", "x"));
	assertEquals("abc", Countdown.str_replace("abc", null, "x"));
	assertEquals("a", Countdown.str_replace("a*d", "*d", null));
    }
}
