/*
 * Keeps every ERROR-level log call as a formatted string in a public list that tests can read.
 * Every other level reports itself disabled, so only errors are recorded.
 */
package com.nortatra.mod;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

/** A logger that keeps every error it is given, formatted, for tests to read. */
public final class RecordingLogger extends LegacyAbstractLogger {
    /**
     * This list only ever grows here; a test that checks it more than once has to clear it itself.
     */
    public final List<String> errors = new ArrayList<>();

    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String message, Object[] arguments,
                                               Throwable throwable) {
        if (level == Level.ERROR) {
            // Placeholders are filled from the arguments, so "{} failed" with "x" is stored as "x
            // failed". The throwable is not recorded.
            errors.add(MessageFormatter.basicArrayFormat(message, arguments));
        }
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override public boolean isTraceEnabled() { return false; }
    @Override public boolean isDebugEnabled() { return false; }
    @Override public boolean isInfoEnabled() { return false; }
    @Override public boolean isWarnEnabled() { return false; }
    @Override public boolean isErrorEnabled() { return true; }
}
