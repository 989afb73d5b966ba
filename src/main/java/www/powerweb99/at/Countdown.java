/*
 * Shows a live countdown to a target date and time as one line of text, either in a browser or in
 * a standalone window. When run standalone, main builds the window and a stub that supplies the
 * parameters. The applet's init reads its text, target time and font settings from those
 * parameters, and start launches a CThread. That thread recomputes the remaining time once a
 * second, stores the formatted text in the countdown field and repaints. It keeps going until stop
 * or destroy interrupts it.
 */
package www.powerweb99.at;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Countdown extends Applet {
    
    CThread th;
    String output;
    String countdown = "starting...";
    String message;
    Countdown cd;
    Font font;
    int size = 11;
    /**
     * Target date and time read from the STOP_* parameters; any parameter not given stays 0.
     */
    int y,d,m,h,mi,s;
    
    /**
     * Creates a new <code>Countdown</code> instance.
     *
     */
    public Countdown() {
    }
    
    /**
     * Plays the applet's host: each argument NAME=VALUE is a parameter.
     */
    public static void main (String args[]) {
	final Countdown applet = new Countdown();
	final Frame frame = new Frame("Countdown");
	Label status = new Label();
	// The stub must be set before init runs, because getParameter and showStatus are answered
	// through it.
	applet.setStub(new CStub(args, status));
	frame.add(applet, BorderLayout.CENTER);
	frame.add(status, BorderLayout.SOUTH);
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		frame.dispose();
	    }
	});
	applet.init();
	frame.setSize(400, 100);
	frame.setVisible(true);
	applet.start();
    }
    
    public void init() {
	// A second instance whose helper methods the thread calls; its own fields are never
	// initialised.
	cd = new Countdown();
	message = getParameter("MESSAGE");
	
	if (message == null) {
	    message = "Countdown reached!";
	}
	output = getParameter("OUTPUT");
	if (output == null) {
	    // In the output template, *d, *h, *m and *s are replaced by days, hours, minutes and
	    // seconds.
	    output = "Noch *d Tage und *h:*m:*s"; /* Default Message */
	}
	String fontString = getParameter("FONTFACE");
	String fontColor = getParameter("FONTCOLOR");
	String fontSize = getParameter("FONTSIZE");
	String fontWeight = getParameter("BOLD");
	String tmp = getParameter("STOP_YEAR");
	if (tmp != null) {
	    y = Integer.parseInt(tmp);
	}
	tmp = getParameter("STOP_MONTH");
	if (tmp != null) {
	    m = Integer.parseInt(tmp);
	}
	tmp = getParameter("STOP_DAY");
	if (tmp != null) {
	    d = Integer.parseInt(tmp);
	}
	tmp = getParameter("STOP_HOUR");
	if (tmp != null) {
	    h = Integer.parseInt(tmp);
	}
	tmp = getParameter("STOP_MINUTE");
	if (tmp != null) {
	    mi = Integer.parseInt(tmp);
	}
	tmp = getParameter("STOP_SECOND");
	if (tmp != null) {
	    s = Integer.parseInt(tmp);
	}
	
	if (fontString == null) {
	    fontString = "Arial";
	}
	if (fontColor == null) {
	    fontColor = "#000000";
	}
	if (fontSize == null) {
	    fontSize = "11";
	} else {
	    // Keeps the paint baseline in step with a custom font size; with no FONTSIZE both stay at
	    // 11.
	    this.size = Integer.parseInt(fontSize);
	}
	if ("TRUE".equals(fontWeight)) {
	    // The strings "1" and "0" become the Font.BOLD and Font.PLAIN style values when parsed
	    // below.
	    fontWeight = "1";
	} else {
	    fontWeight = "0";
	}
	font = new Font( fontString, Integer.parseInt(fontWeight), Integer.parseInt(fontSize) );
	// Color.decode accepts forms such as "#000000" and throws NumberFormatException on text it
	// cannot parse.
	setForeground(Color.decode(fontColor));
	setFont(font);
	
	// Applet Background Color
	String backColor = getParameter("BACKGROUNDCOLOR");
	if (backColor != null) {
	    setBackground(Color.decode(backColor));
	} else {
	    setBackground(Color.WHITE);
	}
    }
    
    public void start() {
	if (th == null) {
	    th = new CThread(this);
	}
	th.start();
    }
    
    /**
     * Interrupting ends the thread's loop, and clearing th lets the next start create a fresh
     * thread.
     */
    public void stop() {
	if (th != null) {
	    th.interrupt();
	    th = null;
	}
    }
    
    public void destroy() {
	if (th != null) {
	    th.interrupt();
	    th = null;
	}
    }
    
    public void paint(Graphics g) {
	// The baseline is drawn at size + 1 so the top of the text sits just inside the applet.
	g.drawString(countdown, 1, 1 + size);
	showStatus("Countdown Applet by www.countdown-applet.example");
    }
    
    public String replaceOutput(String output, String[] leftTime) {
	output = str_replace(output, "*d", leftTime[0]);
	output = str_replace(output, "*h", leftTime[1]);
	output = str_replace(output, "*m", leftTime[2]);
	output = str_replace(output, "*s", leftTime[3]);
	
	return output;
    }

    public String[] getLeftTime(long ms) {
	String leftTime[] = new String[4];
	long rest;
	// Integer division by 1000 truncates the difference, so any remainder under one second reads
	// as no time left.
	long diff_ms = (ms - System.currentTimeMillis());
	long ls = diff_ms / 1000;
	if (ls > 0) {
	    // Days are not padded beyond two digits and never wrap: 100000 s gives days "01", then
	    // 13600 s left, hours "03", minutes "46", seconds "40".
	    leftTime[0] = zweistellig(String.valueOf(ls / 86400));
	    rest = ls % 86400;
	    leftTime[1] = zweistellig(String.valueOf(rest / 3600));
	    rest %= 3600;
	    leftTime[2] = zweistellig(String.valueOf(rest / 60));
	    rest %= 60;
	    leftTime[3] = zweistellig(String.valueOf(rest));
	} else {
	    // Only slot 0 is filled here, and the negative value tells the thread to show the end
	    // message.
	    leftTime[0] = "-1";
	}
	return leftTime;
    }
    
    public long getTimeInMillis(int year, int month, int date, 
				int hour, int minute, int second) {
	// The month is shifted down by one because GregorianCalendar counts months from 0, so
	// STOP_MONTH=12 means December.
	GregorianCalendar gc = new GregorianCalendar(year, month - 1, date, hour, minute, second);
	return gc.getTimeInMillis();
    }
    
    public static String str_replace(String msg, String find, String param) {
	
	if (msg == null) { msg = "";};
	if (find == null) { find = "";};
	if (param == null) { param = "";};
	
	// An empty search string returns the message unchanged, which avoids an endless match at index
	// 0.
	int i = find.length() == 0 ? -1 : msg.indexOf(find);
	while(i > -1) {
	    msg = msg.substring(0, i) + param + msg.substring(i + find.length());
	    // The search resumes after the inserted text, so a replacement containing the search
	    // string is not matched again; "*d*d" with "x" gives "xx".
	    i = msg.indexOf(find, i + param.length());
	}
	
	return msg;
    }
    
    public String zweistellig(String input) {
	// Pads only single-character values: "5" becomes "05", while "123" is returned as is.
	if (input.length() < 2) {
	    input = "0" + input;
	}
	return input;
    }
    
    static class CThread extends Thread {
	
	private final Countdown applet;
	
	CThread(Countdown obj) {
	    applet = obj;
	}
	
	public void run() {
	    // The flag check catches an interrupt that arrives while the thread is working; an
	    // interrupt during sleep is caught below.
	    while(! isInterrupted() ) {
		long targetTime = applet.cd.getTimeInMillis(applet.y, applet.m, applet.d, applet.h, applet.mi, applet.s);
		String[] leftTime = applet.cd.getLeftTime(targetTime);
		
		// Both the target and the remaining time are recomputed on every pass, so changes to the
		// parameter fields take effect within a second.
		if (Integer.parseInt(leftTime[0]) < 0) {
		    applet.countdown = applet.message;
		} else {
		    applet.countdown = applet.cd.replaceOutput(applet.output, leftTime);
		}
		applet.repaint();
		try {
		    Thread.sleep(1000);
		} catch(InterruptedException e) {
		    System.out.print(e);
		    break;
		}
	    }
	}
    }
    
    /**
     * The stub and context that main hands the applet in place of a browser.
     */
    static class CStub implements AppletStub, AppletContext {
	
	/**
	 * With case-insensitive keys, an argument such as message=Hi answers getParameter("MESSAGE");
	 * a repeated name keeps its last value.
	 */
	private final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Label status;
	
	CStub(String args[], Label status) {
	    for (String arg : args) {
		int i = arg.indexOf('=');
		// Arguments with no '=' or with an empty name are ignored.
		if (i > 0) {
		    params.put(arg.substring(0, i), arg.substring(i + 1));
		}
	    }
	    this.status = status;
	}
	
	public String getParameter(String name) {
	    return params.get(name);
	}
	
	public void showStatus(String text) {
	    status.setText(text);
	}
	
	/**
	 * Returning itself makes Applet.showStatus write the text to the status label.
	 */
	public AppletContext getAppletContext() {
	    return this;
	}
	
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public void appletResize(int width, int height) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
    }
    
}
