package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class LogWriterThread extends Thread
{
  LogWriterThread()
  {
  }

  public final void run()
  {
    FileConnection fileConnection = null;
    OutputStream outputStream = null;
    try
    {
      sleep(1000L);
      fileConnection = (FileConnection)Connector.open("file:///E:/is_debug.log", 3);
      if (!fileConnection.exists()) {
        fileConnection.create();
      }
      // Append to the end of the existing log
      outputStream = fileConnection.openOutputStream(fileConnection.fileSize());
      while (SettingsConnection.getPendingLogs().size() > 0)
      {
        byte[] bytes = ((String)SettingsConnection.getPendingLogs().firstElement()).getBytes();
        outputStream.write(bytes);
        outputStream.flush();
        SettingsConnection.getPendingLogs().removeElementAt(0);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (outputStream != null) {
          outputStream.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        if (fileConnection != null) {
          fileConnection.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      SettingsConnection.setWriting(false);
    }
  }
}
