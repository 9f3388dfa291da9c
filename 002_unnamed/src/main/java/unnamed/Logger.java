package unnamed;

import java.io.PrintStream;
import java.util.Calendar;

public final class Logger
{
    /**
     * Two output slots; a null slot is skipped.
     */
    private static PrintStream[] outputs = new PrintStream[2];

    private static void appendTwoDigits(StringBuffer buf, int num)
    {
        if (num < 10)
        {
            buf.append('0');
        }

        buf.append(num);
    }

    private static void write(boolean error, boolean valuePresent, String message, Object value)
    {
        String valueStr = value != null ? value.toString() : "NULL";

        if (message == null)
        {
            message = "";
        }

        for (int i = 0; i < outputs.length; i++)
        {
            PrintStream out;

            if ((out = outputs[i]) != null)
            {
                // Only an initial capacity; the buffer grows for the seven-character timestamp and
                // the ": " separator.
                StringBuffer buf = new StringBuffer(1 +
                        (error ? "ERR: ".length() : 0) +
                        message.length() +
                        (valuePresent ? 1 + valueStr.length() : 0));

                Calendar now = Calendar.getInstance();

                // Fields 11, 12, 13 are HOUR_OF_DAY, MINUTE, SECOND. 9:05:07 gives "090507 ".
                int hours = now.get(11);
                int minutes = now.get(12);
                int seconds = now.get(13);

                appendTwoDigits(buf, hours);
                appendTwoDigits(buf, minutes);
                appendTwoDigits(buf, seconds);
                buf.append(' ');

                if (error)
                {
                    buf.append("ERR: ");
                }

                buf.append(message);

                if (valuePresent)
                {
                    buf.append(": ").append(valueStr);
                }

                out.println(buf.toString());
                out.flush();
            }
        }
    }

    public static void info(String message)
    {
        write(false, false, message, null);
    }

    public static void error(String message)
    {
        write(true, false, message, null);
    }

    /**
     * Value lines always carry the "ERR: " prefix; a null value prints as NULL.
     */
    public static void logValue(String message, Object value)
    {
        write(true, true, message, value);
    }
}
