package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class LogWriter extends Thread {
	public final void run() {
		FileConnection fconn = null;
		OutputStream ostream = null;
		try {
			sleep(1000L);
			fconn = (FileConnection) Connector.open("file:///E:/" + Log.getFileName() + ".log",
					Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.create();
			}
			ostream = fconn.openOutputStream(fconn.fileSize());
			while (Log.getBuffer().size() > 0) {
				String line = (String) Log.getBuffer().firstElement();
				ostream.write(line.getBytes());
				ostream.flush();
				// A line is removed only after it is written, so a line that fails stays buffered.
				Log.getBuffer().removeElementAt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ostream != null)
					ostream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fconn != null)
					fconn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.clearWriterFlag(false);
		}
	}
}
