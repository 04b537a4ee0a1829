package app.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Logger
{

    static final List<LogSink> trees = new ArrayList();
    public static final LogSink[] EMPTY = new LogSink[0];
    public static volatile LogSink[] sinks;
    // Forwards every call to all installed sinks.
    public static final LogSink broadcast;

    static
    {
        // Starts with no sinks, so logging before any sink is installed does nothing.
        sinks = EMPTY;
        broadcast = new LogSink()
        {
            @Override
            public void info(String input, Object... argc)
            {
                // Reads the volatile field once so the loop works on one array even if sinks is
                // reassigned meanwhile.
                LogSink ASink[] = sinks;
                int i = 0;
                for(int j = ASink.length; i < j; i++)
                    ASink[i].info(input, argc);

            }
            @Override
            public void error(Throwable t, String input, Object... argc)
            {
                LogSink ASink[] = sinks;
                int i = 0;
                for(int j = ASink.length; i < j; i++)
                    ASink[i].error(t, input, argc);

            }

        };
    }


    public Logger()
    {
    }



    /**
     * Every call goes to all current sinks through broadcast.
     */
    public static void info(String input, Object... argc)
    {
        Objects.requireNonNull(broadcast);
        broadcast.info(input, argc);
    }
    public static abstract class LogSink
    {

        private final ThreadLocal<String> tag = new ThreadLocal();
        public abstract void info(String input, Object... argc);

        public abstract void error(Throwable t, String input, Object... argc);


        public LogSink()
        {

        }
    }
}
