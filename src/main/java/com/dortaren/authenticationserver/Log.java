/*
 * A singleton, created lazily, that appends timestamped lines to Log.1 in the install directory
 * and opens and closes the file for each message. Every logging call first checks whether the
 * 24-hour period has ended; if it has, createNewLog moves Log.2 to Log.3 and Log.1 to Log.2.
 * logState filters the output: logLow writes only in LOGLOW, and both logHigh overloads write
 * unless the state is LOGOFF. The overload that takes a request writes the request with its
 * Authorization header masked.
 */
package com.dortaren.authenticationserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Log {
    
    protected String logFileName;
    protected PrintWriter out = null;
    
    protected int logState;
    protected final int LOGHIGH = 0;
    protected final int LOGLOW  = 1;
    protected final int LOGOFF  = 2;
    
    /**
     * Static and set only by createNewLog, so checkLog depends on createNewLog having run first,
     * which the constructor ensures.
     */
    protected static Date logExpirationDate;
    public static final int LOG_REFRESH_CYCLE = 24;
    
    
    private static Log instance = null;
    
    
    /**
     * The install directory must be non-empty, or charAt throws StringIndexOutOfBoundsException.
     * The path separator is the platform's own.
     */
    protected Log() {
        String logFilePrefix = SystemVariables.getInstance().getInstallDir();
        logFilePrefix = logFilePrefix.trim();
        if (logFilePrefix.charAt(logFilePrefix.length()-1) != File.separatorChar) {
        	logFilePrefix += File.separator;
        }
        // Only the constructor sets the target file name; rotation moves the older files, and the
        // next append creates a fresh Log.1.
        logFileName = logFilePrefix + "Log.1";
        // Rotating at construction turns the Log.1 left from an earlier run into Log.2.
        createNewLog();
    }
    
    private void checkLog() {
    	GregorianCalendar cal = new GregorianCalendar();
    	if (cal.getTime().after(logExpirationDate)) {
    		createNewLog();
    	}
    }
     
    protected void createNewLog() {
        
        String logFilePrefix = SystemVariables.getInstance().getInstallDir();
    	logFilePrefix = logFilePrefix.trim();
    	if (logFilePrefix.charAt(logFilePrefix.length()-1) != File.separatorChar) {
        	logFilePrefix += File.separator;
    	}
    try {
		/*
		 *	Move log files:
		 *		if Log.2 exists, it replaces Log.3
		 *		if Log.1 exists, it replaces Log.2
		 */
		File oldFile = new File(logFilePrefix + "Log.2");
		
		if (oldFile.exists()) {
			(new File(logFilePrefix + "Log.3")).delete();
			File newFile = new File(logFilePrefix + "Log.3");
			oldFile.renameTo(newFile);
		}
		oldFile = new File(logFilePrefix + "Log.1");
		if (oldFile.exists()) {
			(new File(logFilePrefix + "Log.2")).delete();
			File newFile = new File(logFilePrefix + "Log.2");
			oldFile.renameTo(newFile);
		}	
	    } catch (Exception e) {
	    	System.out.println("Unable to move old log files " + e);
	    }
        GregorianCalendar cal = new GregorianCalendar();
        // The next rotation is due LOG_REFRESH_CYCLE hours from now; for example, a log created at
        // 09:00 rotates at the first logging call after 09:00 the next day.
        cal.add(Calendar.HOUR,LOG_REFRESH_CYCLE);
        logExpirationDate = cal.getTime();
        // Each rotation puts the level back to LOGLOW, replacing any earlier setLogHigh or
        // setLogOff.
        setLogLow();
    }
    
    private String getCurrentTime() {
        GregorianCalendar cal = new GregorianCalendar();
        Date currDate = cal.getTime();
        // A 12-hour clock with an AM/PM marker and no date, such as "03:07:09 PM".
        SimpleDateFormat sf = new SimpleDateFormat("hh:mm:ss a");
        return sf.format(currDate);
    }
    
    public static Log getInstance() {
        if (instance == null) {
            instance = new Log();
        }
        return instance;
    }
    
    public void logHigh(HTTPRequest req, String message) {
    	checkLog();
        if (logState != LOGOFF) {
            try {
                // Append mode keeps the earlier entries, and the file is created if it is missing.
                out = new PrintWriter(new FileOutputStream(logFileName,true));
                out.write("<" + getCurrentTime() + "> " + "\n" + "Request:" + "\n" + maskAuthorization(req.getRequest()) + "\n");
                out.write("<" + getCurrentTime() + "> " + message + "\n");
            } catch (IOException e) {
                System.out.println("Cannot Open Logfile " + logFileName );
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                    out = null;
                }
            }
        }
    }
        
	
    public void logHigh(String message) {
        
        checkLog();
        if (logState != LOGOFF) {
            try {
                out = new PrintWriter(new FileOutputStream(logFileName,true));
                out.write("<" + getCurrentTime() + "> " + message + "\n");
            } catch (IOException e) {
                System.out.println("Cannot Open Logfile " + logFileName );
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                    out = null;
                }
            }
        }
    }
	
    public void logLow(String message) {
        
        checkLog();
        
        if (logState == LOGLOW) {
            try {
                out = new PrintWriter(new FileOutputStream(logFileName,true));
                out.write("<" + getCurrentTime() + "> " + message + "\n");
            } catch (IOException e) {
                System.out.println("Cannot Open Logfile " + logFileName );
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                    out = null;
                }
            }
        }
    }		
	
    private static String maskAuthorization(String request) {
        if (request == null) {
            return null;
        }
        String headerName = "AUTHORIZATION:";
        StringBuffer masked = new StringBuffer();
        // The limit of -1 keeps trailing empty strings, so the masked text has the same line
        // breaks as the input.
        String[] lines = request.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String upperLine = line.toUpperCase();
            // Leading whitespace is ignored, and the header name matches in any letter case.
            if (upperLine.trim().startsWith(headerName)) {
                int idx = upperLine.indexOf(headerName);
                // Example: "Authorization: Basic abc\r" becomes "Authorization: *****\r", keeping
                // the carriage return so the CRLF endings stay intact.
                masked.append(line.substring(0, idx + headerName.length())).append(" *****");
                if (line.endsWith("\r")) {
                    masked.append("\r");
                }
            } else {
                masked.append(line);
            }
            // A newline goes only between lines, matching the separators that split removed.
            if (i < lines.length - 1) {
                masked.append("\n");
            }
        }
        return masked.toString();
    }
	
    public void setLogHigh() {
        logState = LOGHIGH;
    }
    
    public void setLogLow() {
        logState = LOGLOW;
    }
    
    public void setLogOff() {
        logState = LOGOFF;
    }
	
}
