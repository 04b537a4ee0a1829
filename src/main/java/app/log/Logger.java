/*
 * Static logging entry point that fans each message out to whichever sinks are installed. Calls go
 * through the broadcast sink, which forwards to every element of the current sinks array in order.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

public final class Logger
{

    static final List<LogSink> trees = new ArrayList();
    public static final LogSink[] EMPTY = new LogSink[0];
    /**
     * Starts as the shared empty array, so any message logged before a sink is installed reaches
     * nothing.
     */
    public static volatile LogSink[] sinks;
    // Forwards every call to all installed sinks.
    public static final LogSink broadcast;

    static
    {
        sinks = EMPTY;
        broadcast = new LogSink()
        {
            @Override
            public void info(String message, Object... args)
            {
                // The array field is read once per loop, so replacing it mid-call affects only
                // later messages.
                for(LogSink sink : sinks)
                    sink.info(message, args);

            }
            @Override
            public void error(Throwable t, String message, Object... args)
            {
                for(LogSink sink : sinks)
                    sink.error(t, message, args);

            }

        };
    }


    public Logger()
    {
    }



    /**
     * Needs no instance; it delegates to the broadcast sink.
     */
    public static void info(String message, Object... args)
    {
        broadcast.info(message, args);
    }
    public static abstract class LogSink
    {

        private final ThreadLocal<String> tag = new ThreadLocal();
        public abstract void info(String message, Object... args);

        public abstract void error(Throwable t, String message, Object... args);


        public LogSink()
        {

        }
    }
}
