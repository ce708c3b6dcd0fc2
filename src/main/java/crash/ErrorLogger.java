package crash;

import android.util.Log;

/** Writes errors to the log: a stand-in for a crash-reporting service. */
public final class ErrorLogger {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void log(Throwable e) {
        Log.e("ErrorLogger", "Recorded error", e);
    }
}
