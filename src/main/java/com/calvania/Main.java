/*
 * Starts the server only when the first argument is -console, after enabling ANSI console output
 * and logging the arguments; any other launch logs an error and exits with status 1.
 */
package com.calvania;

import com.calvania.logger.Log;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.fusesource.jansi.AnsiConsole;

public class Main {
	/**
	 * @category main function
	 * 
	 * */
	public static void main(String[] args )throws IOException{
		AnsiConsole.systemInstall();
		
		Log.info("Arguments : "+Arrays.toString(args));
		
		// start TCP Server
		if(args.length > 0 && args[0].equals("-console")) {
			new TCP();
		} else {
			Log.error("To avoid the server from running in background, you need to specifie the -console argument in order for the server to start.");
			AnsiConsole.systemUninstall();
			System.exit(1);
		}	
	}
	
	/**
	 * @category function
	 * @return server path if starting from .jar
	 */
	public static String getProgramPath() {
		try {
			String programPath = new File (Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			// Keeps everything before the last separator, so a location such as
			// /opt/server/app.jar becomes /opt/server.
			programPath = programPath.substring( 0, programPath.lastIndexOf(File.separatorChar));
			return  programPath;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Reached only when the code location cannot be converted to a URI.
		return null;
	}
}
