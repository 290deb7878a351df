/*
 * Writes this app's log lines to the Android log under one tag, each prefixed with [class.method].
 * Error, exception and warning lines are always written. Debug, verbose, start and end lines pass
 * through isLoggable, which needs both a runtime log level for the tag VOICERECORDER_LOGLEVEL and
 * an eng build type read once when the class loads. The verbose family also needs the caller's
 * checkDebug flag.
 */
package jp.co.welrirel.android.voicerecorder;

import android.util.Log;

import jp.co.welrirel.android.os.SystemProperties;

/**
 * Logger Class.
 * Logger出力
 * 
 */
class Logger {
   
    /** Logger TAG名 VoiceRecorder */
    private static final String LOGTAG = "VoiceRecorder";

    /** Logger.Debug対応  ture:可  false:不可 */
    private static boolean engBuild = false;
    
    /**
     * 静的初期化　デバッグ機の判定を行う
     */
    static {
        // Read only once, when the class loads, so later changes to the property are not seen by
        // this process.
        String type = SystemProperties.get("ro.build.type");

        // A missing property leaves debug output disabled.
        if (type == null) {
            engBuild = false;
        } else {
            // Exact, case-sensitive match: "eng" enables output, while "userdebug" or "user" does
            // not.
            if (type.equals("eng")) {
                engBuild = true;
            } else {
                engBuild = false;
            }
        }
    }

    /**
     * error level Logger.Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param message   Message
     */
    static void logError(String className, String methodName, String message) {
    	
        // Always written, whatever the build type or log level settings.
        Log.e(LOGTAG, "[" + className + "." + methodName + "]" + message);
        
    }

    /**
     * Exception Logger.Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param message   Message
     * @param e   Exception
     */
    static void logException(String className, String methodName,
            String message, Exception e) {
    	
        // Passing e makes Log append the exception's stack trace after the message.
        Log.e(LOGTAG, "[" + className + "." + methodName + "]" + message, e);
        
    }

    /**
     * verbose level Logger Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param message   Message
     * @param checkDebug   To check debug machine
     */
    static void logVerbose(String className, String methodName, String message, boolean checkDebug) {    	

        // checkDebug false suppresses the line even on an eng build with the level enabled.
        if (checkDebug && isLoggable(android.util.Log.VERBOSE)) {
            Log.v(LOGTAG, "[" + className + "." + methodName + "]" + message);
        }
        
    }

    /**
     *  warning level Logger Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param message   Message
     */
    static void logWarning(String className, String methodName, String message) {
    	
        // Always written, like errors; there is no gating.
        Log.w(LOGTAG, "[" + className + "." + methodName + "]" + message);
        
    }

    /**
     *  verbose level Logger Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param checkDebug   To check debug machine
     */
    static void logStart(String className, String methodName, boolean checkDebug) {
    	
        // Output looks like "[Class.method]START".
        if (checkDebug && isLoggable(android.util.Log.VERBOSE)) {
            Log.v(LOGTAG, "[" + className + "." + methodName + "]" + "START");
        }
        
    }

    /**
     * verbose level Logger Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param checkDebug   To check debug machine
     */
    static void logEnd(String className, String methodName, boolean checkDebug) {
    	
        // Output looks like "[Class.method]END", matching logStart.
        if (checkDebug && isLoggable(android.util.Log.VERBOSE)) {
            Log.v(LOGTAG, "[" + className + "." + methodName + "]" + "END");
        }
        
    }

    /**
     * debug level Logger Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param message   Message
     */
    static void logDebug(String className, String methodName, String message) {
    	
        // There is no checkDebug flag here; only the level and build gates apply.
        if (isLoggable(android.util.Log.DEBUG)) {
            Log.d(LOGTAG, "[" + className + "." + methodName + "]" + message);
        }
        
    }

    /**
     * verbose level Logger Method.
     * 
     * @param className   File name
     * @param methodName   Method name
     * @param result   result
     * @param checkDebug   To check debug machine
     */
    static void logEndWithResult(String className, String methodName, boolean result,
            boolean checkDebug) {
    	
        // For example, result false yields "[Class.method]END(false)".
        if (checkDebug && isLoggable(android.util.Log.VERBOSE)) {
            Log.v(LOGTAG, "[" + className + "." + methodName + "]" + "END" + "(" + result + ")");
        }
        
    }

    /**
     * To check if debug machine.
     * 
     * @param level   Log level
     */
    private static boolean isLoggable(int level) {
        // The level is checked against the tag VOICERECORDER_LOGLEVEL, not LOGTAG, so enabling
        // output means setting that tag's level; an eng build is also required.
        return android.util.Log.isLoggable("VOICERECORDER_LOGLEVEL", level) && engBuild;
    }
}
