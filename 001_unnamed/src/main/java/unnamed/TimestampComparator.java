/*
 * Orders record store records by a long timestamp read after the record's first byte and a
 * boolean, that is, at bytes 2 to 9. Records with smaller timestamps come first. The constructor
 * keeps no reference to its argument.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class TimestampComparator implements RecordComparator {
	private ByteArrayInputStream inputStream = null;
	private DataInputStream dataInputStream = null;
	
	/**
	 * Instance fields reused across calls; a read that fails leaves the value from the previous
	 * comparison, or -1 before any has succeeded.
	 */
	private long leftValue = -1;
	private long rightValue = -1;
	
	public TimestampComparator(ReplyMessageStorage storage)
	{
	}

	public int compare(byte[] first, byte[] second) {
		// A null or empty record compares as equal to anything, so no parsing is attempted.
		if ( (first == null)
				|| (second == null)
				|| (first.length == 0)
				|| (second.length == 0) )
		{
			return EQUIVALENT;
		}
		
		inputStream = new ByteArrayInputStream(first);
		dataInputStream = new DataInputStream(inputStream);
		
		try {
			// Skips the leading byte and the boolean so that readLong starts at offset 2.
			dataInputStream.readByte();
			dataInputStream.readBoolean();
			leftValue = dataInputStream.readLong();
		} catch (IOException ioe) {
			Logger.getInstance().error(getClass().getName(), "compare(byte[], byte[])", ioe.getMessage());
		}
		
		inputStream = new ByteArrayInputStream(second);
		dataInputStream = new DataInputStream(inputStream);
		
		try {
			dataInputStream.readByte();
			dataInputStream.readBoolean();
			rightValue = dataInputStream.readLong();
		} catch (IOException ioe) {
			Logger.getInstance().error(getClass().getName(), "compare(byte[], byte[])", ioe.getMessage());
		}
		
		// Ascending order: a record whose timestamp is 5 PRECEDES one whose timestamp is 9.
		if (leftValue< rightValue) {
			return PRECEDES;
		}
		
		if (leftValue > rightValue) {
			return FOLLOWS;
		}
			
		return EQUIVALENT;
	}
}
