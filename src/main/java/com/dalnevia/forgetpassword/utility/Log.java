package com.dalnevia.forgetpassword.utility;

/* It is a utility class for managing the log output */

public class Log {

    // set final variables for controlling of showing/hiding debug messages
    private static final int LOGLEVEL = 4;
    
    private static final boolean VERBOSE = false;
    private static final boolean DEBUG   = true;
    private static final boolean INFO    = true;
    private static final boolean WARN    = true;
    private static final boolean ERROR   = true;


    /**
     * Verbose messages are always dropped; this method has no body.
     */
    public static void v( String TAG, String log ) {
    }

    /**
     * Each level is gated by a constant, so setting one to false silences every call at that
     * level.
     */
    public static void i( String TAG, String log ) {
       if ( INFO )
           android.util.Log.i( TAG, log );
    }

    public static void d( String TAG, String log ) {
       if ( DEBUG )
           android.util.Log.d( TAG, log );
    }

    public static void w( String TAG, String log ) {
       if ( WARN )
           android.util.Log.w( TAG, log );
    }

    public static void e( String TAG, String log ) {
       if ( ERROR )
           android.util.Log.e( TAG, log );
    }
    
}
