package unnamed;

import java.io.PrintStream;
import java.util.Calendar;

/**
 * The central logging entity: an instance logger (getInstance) and static info, error and
 * logValue lines.
 */
public final class Logger
{
	// ************************************************************************
	// 	CONSTANTS
	// ************************************************************************
	
	private static final Logger instance = new Logger();

	// ************************************************************************
	// 	VARIABLES
	// ************************************************************************

	//logging level constants
	/** Enables printing of DEBUG, INFO, WARN, ERROR and FATAL level logs */
	public static final int DEBUG = 0;
	
	/** Enables printing of INFO, WARN, ERROR and FATAL level logs */
	public static final int INFO = 1;
	
	/** Enables printing of WARN, ERROR and FATAL level logs */
	public static final int WARN = 2;
	
	/** Enables printing of ERROR and FATAL level logs */
	public static final int ERROR = 3;
	
	/** Enables printing of FATAL level logs only */
	public static final int FATAL = 4;
	
	/** Indicates unspecified (or unspecifieable) level for logging */
	public static final int UNSPECIFIED = -1;
	
	/** The printing level for Logger */
	private int level = UNSPECIFIED;
	
	/** Flag which is set if '#level' has an invalid value */
	private boolean invalidLevel = false;
	
	/** Indicates whether the logger will print all logs */
	private boolean allLogs = false;
	
	/** Flag set by 'Logger.init()' when the class has been initialized */
	private boolean initialized = false;
	
	/** Flag used in the mechanism of showing the 'uninitialized' warning message once */
	private boolean warned = false;
	
	/**
	 * The only constructor is private.
	 */
	private Logger()
	{
	}

	/**
	 * The static factory method.
	 */
	public static Logger getInstance()
	{
		// The single shared logger; init must be called on it before anything prints.
		return instance;
	}
	
	/**
	 * This method is used to initialize the logging level for the applicable
	 * logging system. This method must be called by the application
	 * <BR><BR>
	 * @param optLevel upper case level denomination
	 */
	public synchronized void init(String optLevel)
	{
		// Level names are case-sensitive. Null, empty, "OFF" or an unknown name silences all
		// output.
		if (optLevel == null
				|| optLevel.length() == 0
				|| optLevel.equals("OFF"))
		{
			// Neither flag is ever reset. After init("OFF"), a later init("DEBUG") still prints
			// nothing, and after init("ALL") every level keeps printing.
			invalidLevel = true;
		}
		
		else if (optLevel.equals("ALL"))
		{
			// Prints every level; the level field stays UNSPECIFIED.
			allLogs = true;
		}
		
		else if (optLevel.equals("DEBUG"))
		{
			level = Logger.DEBUG;
		}
		
		else if (optLevel.equals("INFO"))
		{
			level = Logger.INFO;
		}
		
		else if (optLevel.equals("WARN"))
		{
			level = Logger.WARN;
		}
		
		else if (optLevel.equals("ERROR"))
		{
			level = Logger.ERROR;
		}
		
		else if (optLevel.equals("FATAL"))
		{
			level = Logger.FATAL;
		}
		
		else
		{
			invalidLevel = true;
		}
		
		// Set even for an invalid level, so the one-time uninitialized notice stops appearing and
		// logs are simply dropped.
		initialized = true;
		// This message prints only under DEBUG or ALL.
		debug(getClass().getName(), "init(String)", "'Logger' initialized");
	}
	
	/**
	 * This method is used to print a log on the DEBUG level.
	 *
	 * @param classFullName the full name of the class where the
	 * 			logger was called from
	 * @param method the method where the logger was called from
	 * @param logMessage the message to be printed to the console.
	 */
	public synchronized void debug(String classFullName, String method, String logMessage)
	{
		log(classFullName, method, logMessage, DEBUG);
	}

	/**
	 * This method is used to print a log on the INFO level.
	 *
	 * @param classFullName the full name of the class where the
	 * 			logger was called from
	 * @param method the method where the logger was called from
	 * @param logMessage the message to be printed to the console.
	 */
	public synchronized void info(String classFullName, String method, String logMessage)
	{
		log(classFullName, method, logMessage, INFO);
	}
	
	/**
	 * This method is used to print a log on the WARN level.
	 *
	 * @param classFullName the full name of the class where the
	 * 			logger was called from
	 * @param method the method where the logger was called from
	 * @param logMessage the message to be printed to the console.
	 */
	public synchronized void warn(String classFullName, String method, String logMessage)
	{
		log(classFullName, method, logMessage, WARN);
	}
	
	/**
	 * This method is used to print a log on the ERROR level.
	 *
	 * @param classFullName the full name of the class where the
	 * 			logger was called from
	 * @param method the method where the logger was called from
	 * @param logMessage the message to be printed to the console.
	 */
	public synchronized void error(String classFullName, String method, String logMessage)
	{
		log(classFullName, method, logMessage, ERROR);
	}
	
	/**
	 * This method is used to print a log on the FATAL level.
	 *
	 * @param classFullName the full name of the class where the
	 * 			logger was called from
	 * @param method the method where the logger was called from
	 * @param logMessage the message to be printed to the console.
	 */
	public synchronized void fatal(String classFullName, String method, String logMessage)
	{
		log(classFullName, method, logMessage, FATAL);
	}
	
	/**
	 * Not synchronized itself. Every caller is a synchronized public method, which guards the
	 * warned flag.
	 */
	private void log(String classFullName, String method, String logMessage, int level)
	{
		if (!initialized)
		{
			if (!warned)
			{
				// Calls print directly, bypassing the level checks, and prints at most once per
				// process.
				print(getClass().getName(), "log(String, String, String, LogLevels)", "No logs will be printed because the 'Logger' has not been initialized", INFO);
				warned = true;
			}
			
			return;
		}
		
		if (invalidLevel)
		{
			return;
		}
		
		// The level is a threshold. For example, WARN (2) prints WARN, ERROR and FATAL, and drops
		// DEBUG (0) and INFO (1).
		if (!allLogs && level < this.level)
		{
			return;
		}
		
		print(classFullName, method, logMessage, level);
	}
	
	private void print(String classFullName, String method, String logMessage, int level)
	{
		String threadName = Thread.currentThread().getName();
		classFullName = classFullName + "." + method;
		
		// Output looks like "[INFO] - [T] - DeviceInfo.loadDeviceInfo(): text", where T is the
		// thread name.
		System.out.println(	"[" + 
							dumpLevel(level) + "]" + 
							" - " + 
							"[" + threadName + "]" + 
							" - " + 
							classFullName + 
							": " + 
							logMessage);
	}
	
	/**
	 * Returns the name of a logging level.
	 *
	 * @param level the logging level.
	 * @return the level name, or an empty string for an unknown level.
	 */
	private String dumpLevel(int level)
	{
		// An unknown level prints as empty brackets.
		String result = "";
		
		switch(level)
		{
			case DEBUG: 
			{
				result = "DEBUG";
				break;
			}
			
			case ERROR: 
			{
				result = "ERROR";
				break;
			}
			
			case FATAL: 
			{
				result = "FATAL";
				break;
			}
			
			case INFO: 
			{
				result = "INFO";
				break;
			}
			
			case WARN: 
			{
				result = "WARN";
				break;
			}
		}
		
		return result;
	}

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

                // 9:05:07 gives "090507 ".
                int hours = now.get(Calendar.HOUR_OF_DAY);
                int minutes = now.get(Calendar.MINUTE);
                int seconds = now.get(Calendar.SECOND);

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

    public static void info(String message, Object value)
    {
        write(false, true, message, value);
    }

    public static void error(String message)
    {
        write(true, false, message, null);
    }

    /**
     * These value lines always carry the "ERR: " prefix; a null value prints as NULL.
     */
    public static void logValue(String message, Object value)
    {
        write(true, true, message, value);
    }
}
