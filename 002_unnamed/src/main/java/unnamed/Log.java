package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;

public final class Log {
	private static int level = 0;
	private static int fileLogging = 0;
	private static Vector logBuffer;
	private static boolean writerRunning;
	private static String fileName = "is_debug";
	private static boolean consoleLogging = true;
	private static OutputStream commOutput;

	/**
	 * Out-of-range levels are clamped, not rejected: 9 becomes 6 and -2 becomes 0.
	 */
	public static void setLevel(int level) {
		if (level >= 0 && level <= 6) {
			Log.level = level;
		} else if (level < 0) {
			Log.level = 0;
		} else if (level > 6) {
			Log.level = 6;
		}
	}

	/**
	 * File logging turns on only for method 1 when a root starting with "e:" (any case) exists;
	 * otherwise output stays on the console.
	 */
	public static void enableFileLogging(int method) {
		fileLogging = 0;
		if (method == 1) {
			try {
				Enumeration enumeration = FileSystemRegistry.listRoots();

				String theRoot = null;
				do {
					if (!enumeration.hasMoreElements())
						return;

					theRoot = enumeration.nextElement().toString();
				} while (!theRoot.toLowerCase().startsWith("e:"));
				fileLogging = 1;
				logBuffer = new Vector();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The registration MIDlet turns each output on or off by itself and sets no level: turning one
	 * on lets every level through. Its file is E:/ followed by the name and ".log".
	 */
	public static void setFileLogging(boolean enabled, String name) {
		fileName = name;
		enableFileLogging(enabled ? 1 : 0);
		if (enabled && level == 0)
			level = 6;
	}

	/**
	 * Each line also goes to the serial port, e.g. "USB1"; a port that cannot be opened throws.
	 */
	public static void setCommLogging(boolean enabled, String port) throws IOException {
		commOutput = enabled ? Connector.openOutputStream("comm:" + port) : null;
		if (enabled && level == 0)
			level = 6;
	}

	/**
	 * Console output is on unless turned off here; it is used only while file logging is off.
	 */
	public static void setConsoleLogging(boolean enabled) {
		consoleLogging = enabled;
		if (enabled && level == 0)
			level = 6;
	}

	/**
	 * Nothing is logged after this; lines already buffered are still written by a running writer.
	 */
	public static void close() throws IOException {
		level = 0;
		if (commOutput != null)
			commOutput.close();
		commOutput = null;
	}

	public static void debug(String message) {
		log(message, 6);
	}

	public static void log(String message) {
		log(message, 6);
	}

	public static void write(String message) {
		log(message, 5);
	}

	public static void info(String message) {
		log(message, 5);
	}

	public static void warn(String message) {
		log(message, 4);
	}

	public static void error(String message, Throwable t) {
		log(message + ": " + t, 3);
	}

	public static void writeError(String message, Exception e) {
		error(message, e);
	}

	/**
	 * Level 0 and blank or null messages are dropped, and so is any level above the current
	 * threshold.
	 */
	public static void log(String message, int level) {
		if ((level == 0) || (level > Log.level) || (message == null)
				|| (message.trim().length() <= 0))
			return;
		// Level 1 stands apart: a threshold of 1 prints only level 1, and level 1 never prints
		// under any other threshold.
		if (((Log.level == 1) && (level == 1))
				|| ((Log.level != 1) && (level != 1))) {
			StringBuffer buffer = new StringBuffer();
			switch (level) {
			case 1:
				buffer.append("PERFORMANCE");
				break;
			case 2:
				buffer.append("FATAL");
				break;
			case 3:
				buffer.append("ERROR");
				break;
			case 4:
				buffer.append("WARN");
				break;
			case 5:
				buffer.append("INFO");
				break;
			case 6:
				buffer.append("DEBUG");
			default:
				break;
			}
			if (fileLogging == 1) {
				buffer.append(" [");
				buffer.append(new Date(System.currentTimeMillis()).toString());
				buffer.append("]");
			}
			buffer.append(": ");
			buffer.append(message);
			if (commOutput != null) {
				try {
					commOutput.write((buffer.toString() + "\r\n").getBytes());
					commOutput.flush();
				} catch (IOException e) {
				}
			}
			if (fileLogging == 0 && consoleLogging)
				System.out.println(buffer.toString());
			else if (fileLogging == 1) {
				buffer.append("\n");
				logBuffer.addElement(buffer.toString());
				// At most one writer thread runs at a time; it clears this flag when it finishes.
				if (!writerRunning) {
					writerRunning = true;
					new LogWriter().start();
				}
			}
		}
	}

	static String getFileName() {
		return fileName;
	}

	static Vector getBuffer() {
		return logBuffer;
	}

	/**
	 * The argument is ignored; the flag is always cleared and false returned.
	 */
	static boolean clearWriterFlag(boolean flag) {
		return writerRunning = false;
	}
}
