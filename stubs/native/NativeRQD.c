/* Plain stand-in for libNativeRQD, the native crash-report library that GameActivity loads: it holds
 * nothing, so that System.loadLibrary("NativeRQD") finds a library on this machine. */
