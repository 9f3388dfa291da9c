package unnamed;

import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;
import com.nokia.mid.impl.jms.file.FileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class implements the content package specific functionality.
 */
public final class DeviceInfo
{
	// Singleton.
	private static DeviceInfo instance = new DeviceInfo();

	// Control flag for JMS API availability.
	private boolean jmsAvailable = false;

	// Content Package info.
	private String contentPackage = null;

	// Reference Model info.
	private String referenceModel = null;

	/**
	 * The instance is created when the class loads, so the file scan runs once per process.
	 */
	public static DeviceInfo getInstance()
	{
		return instance;
	}

	private DeviceInfo()
	{
		// Check the JMS API availability.
		try
		{
			// Presence is tested by name. Any Throwable, including a linkage error, marks the API
			// as unavailable.
			Class.forName("com.nokia.mid.impl.jms.file.FileSystem");
			jmsAvailable = true;
		}
		catch (Throwable t)
		{
			Logger.getInstance().warn("DeviceInfo", "DeviceInfo()", "JMS api not found");
			jmsAvailable = false;
		}
		// Must run after jmsAvailable is set, because getGalleryPath branches on it.
		loadDeviceInfo();
	}

	/**
	 * Tries to use the JMS API to load device specific info if available.
	 */
	private void loadDeviceInfo()
	{
		File collectionsPackageDir = null;

		if (jmsAvailable)
		{
			try
			{
				// Try opening the gallery folder.
				String galleryPath = getGalleryPath();
				// Appends a trailing backslash so that a directory path is passed.
				if (galleryPath != null
					&& !galleryPath.endsWith("\\"))
				{
					galleryPath = galleryPath + "\\";
				}
				collectionsPackageDir = File.getFile(galleryPath);
			}
			catch (SecurityException se)
			{
				Logger.getInstance().warn("DeviceInfo", "loadDeviceInfo()", "Could not open the gallery folder: "+getGalleryPath()+" ("+se.getMessage()+")\n"+se.toString());
			}
			// Check the contents of the gallery folder.
			if (collectionsPackageDir != null
				&& collectionsPackageDir.exists())
			{
				try
				{
					// Look for the User Content Package files.
					File[] files = collectionsPackageDir.listContents(true, "User Content Package*");
					if (files != null)
					{
						InputStream is = null;
						// Stops at the first file that yields both values. Otherwise later files
						// may fill in, or overwrite, values found earlier.
						for (int i = 0; i < files.length; i++)
						{
							Logger.getInstance().info("DeviceInfo", "loadDeviceInfo()", "device info file: " + files[i].getName());
							try
							{
								is = new FileInputStream(files[i]);
								if ( readInfoFile( is ) ){
									
									//if both values are determined already, no need to go further
									break;
								}
							}
							catch (Throwable t)
							{
								Logger.getInstance().warn("DeviceInfo", "DeviceInfo()", "JMS api not found");
							}
							finally
							{
								// Each stream is closed before the next file is opened; close
								// errors are ignored.
								try
								{
									if (is != null)
									{
										is.close();
										is = null;
									}
								}
								catch (Exception e) {}
							}
						}
					} // if
				}

				catch (Throwable t)
				{
				}
			}
		}

		Logger.getInstance().info("DeviceInfo", "loadDeviceInfo()", "contentPackage: " + contentPackage);
		Logger.getInstance().info("DeviceInfo", "loadDeviceInfo()", "referenceModel: " + referenceModel);
	}

	/**
	 * Returns true only once both values are set. Lines end at '\n' (10), so a last line without a
	 * newline is never examined. The default encoding is used.
	 */
	private boolean readInfoFile( InputStream is ){

		int chr = 0;
		
		try
		{
			StringBuffer sb = new StringBuffer(128);
			InputStreamReader isr = new InputStreamReader(is);
			//before first char is read, loop will be entered:
			do {
				
				//read the next char:
				try {
					chr = isr.read();
				} catch (IOException ignore) {
					//in case IO errors, return:
					return false;
				}
				
				//end of stream reached, return:
				if (chr == -1) {
					return false;
				}
				
				//if line end is found
				else if (chr == 10)
				{
					String line = sb.toString();
					
					// The "Content: " prefix is stripped, while an "RM-" line is kept whole. A
					// later matching line replaces an earlier one.
					if (line.startsWith("Content: "))
					{
						this.contentPackage = line.substring("Content: ".length());
					}
					
					else if (line.startsWith("RM-"))
					{
						this.referenceModel = line;
					}
					
					sb = new StringBuffer(128);
				}
				
				else
				{
					sb.append((char) chr);
				}
			
				//the while loop will be exited, if contentPackage and referenceModel are found
				//(no need to go further)
			} while (referenceModel == null || contentPackage == null);
			
			return true;
		}

		catch (Throwable t)
		{
			//this will also catch all sorts of exceptions. 
			return false;
		}
		
	}
	
	public final String getReferenceModel()
	{
		// Returns null without the JMS API, even though referenceModel is then never set.
		if (jmsAvailable)
		{
			return referenceModel;
		}
		else
		{
			return null;
		}
	}
	
	private String getGalleryPath()
	{
		if (jmsAvailable)
		{
			return FileSystem.getFileSystem().getSystemFilePath(8);
		}
		else
		{
			return System.getProperty("fileconn.dir.gallery");
		}
	}

	public final String getCollectionsUrl()
	{
		if (jmsAvailable)
		{
			String path = "file:///" + FileSystem.getFileSystem().getSystemFilePath(12).replace('\\', '/');
			return path;
		}
		else
		{
			return "file:///C:/predefjava/predefcollections";
		}
	}

	/**
	 * Read the platform from microedition.platform
	 *
	 * @return A platform name "Nokia76/Series60_10_New_UI" -> "Nokia76"
	 */
	public static String getPlatform()
	{
		String platform = System.getProperty("microedition.platform");

		// A missing property is returned as null.
		if (platform != null)
		{
			// Leave only "Nokia76" part of "Nokia76/Series60_10_New_UI"
			int indx = platform.indexOf('/');
			if (indx != -1)
			{			
				platform = platform.substring(0, indx);
			}
		}

		return platform;
	}
}
