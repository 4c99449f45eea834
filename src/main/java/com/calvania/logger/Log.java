/*
 * Prints console lines formatted as "HH:mm:ss | LEVEL | message", with the level label coloured
 * through Jansi and the colour reset after it. There are four levels, each with its own colour.
 * Only debug adds the caller's source line number between the label and the message.
 */
package com.calvania.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.fusesource.jansi.Ansi;

import static org.fusesource.jansi.Ansi.Color.*;

public class Log {
	
	private static String getDate() {
		   SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		   Date date = new Date();
		   return formatter.format(date);
		}

	
	public static void info(Object message) {
	Ansi ansi = new Ansi();
	System.out.println(getDate() + " | " + ansi.fg(CYAN).a("INFO").reset() + " | " + message);
	}
	public static void debug(Object message) {
		Ansi ansi = new Ansi();
		System.out.println(getDate() + " | " + ansi.fg(MAGENTA).a("DBUG").reset() + " | " + getCallerLineNumber() + " | " + message);
	}
	public static void warn(Object message) {
		Ansi ansi = new Ansi();
		System.out.println(getDate() + " | " + ansi.fg(YELLOW).a("WARN").reset() + " | " + message);
		}
	public static void error(Object message) {
		Ansi ansi = new Ansi();
		System.out.println(getDate() + " | " + ansi.fg(RED).a("EROR").reset() + " | " + message);
		}
	
	// Line number of the code that called debug(): the second frame after this method.
	private static int getCallerLineNumber() {
	    boolean thisOne = false;
	    int thisOneCountDown = 1;
	    int lineNum = 0;
	    
	    // The trace lists getStackTrace first, then this method, then debug, then debug's caller.
	    // Reaching this method's frame sets the flag, the countdown skips debug's frame, and the
	    // line of the following frame is returned. If the loop runs out of frames first, the
	    // result is -1.
	    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
	    for (StackTraceElement element : elements) {
	        String methodName = element.getMethodName();
	        lineNum = element.getLineNumber();
	        if (thisOne && (thisOneCountDown == 0)) {
	            return lineNum;
	        } else if (thisOne) {
	            thisOneCountDown--;
	        }
	        if (methodName.equals("getCallerLineNumber")) {
	            thisOne = true;
	        }
	    }

	    return -1;
	}
	
	
	
	
}
