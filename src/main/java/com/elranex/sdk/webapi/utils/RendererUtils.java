package com.elranex.sdk.webapi.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class RendererUtils {
	
	/**
	 * Formats the stack trace of the given exception as plain text, inserting a
	 * "Call stack trace:" header before the first stack frame.
	 */
	public static String formatException(Throwable ex) {
		
		// Stays null if reading the captured trace throws IOException, so callers can receive
		// null.
		String retval = null;
		
		try {
			//put the stack trace into a string
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String stackTrace = sw.toString();
				
			//create a new buffer too work with
			BufferedReader r = new BufferedReader(new StringReader(stackTrace));
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			
			String line = r.readLine();
			boolean first = true;
			while(line != null) {
				
				// The header is printed once, before the first line whose trimmed text starts with
				// "at". Only that line gets the extra indent, because first is then cleared.
				if(line.trim().startsWith("at") && first) {
					pw.println("");
					pw.println("");
					pw.println("Call stack trace:");
					pw.println("");
					first = false;
					line = "     " + line;
				}
				
				pw.println(line);
				line = r.readLine();
			}
			pw.println("");
			pw.println("");
			
			retval = sw.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return retval;
	}

	/**
	 * Lower-cases char by char, so every position matches the same position in the original.
	 */
	public static String toLowerCaseSameLength(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}
}
