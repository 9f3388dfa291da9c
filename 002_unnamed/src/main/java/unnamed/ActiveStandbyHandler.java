package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.nokia.mid.appl.isuite.AppController;

/**
 * Handles the logic related to messaging from and to Active Standby related messages.
 * Also acts as a command handler for command sent from the AS screen.
 */
public final class ActiveStandbyHandler implements SoftKeyHandler {
    
   /** The instance of this singleton class. */
   private static volatile ActiveStandbyHandler instance = null;
    
   /** The object used to react to Active Standby events. */
   private ActiveStandbyConnection updater = null;

   /** The client id used to register for Active Standby. */
   private final ClientId clientId = new ClientId("java", "Web Search", "Acme");

   /** A string acting as the command id if a command from the Active Standby screen is pending. */
   private String pendingPayload = null;
   
   /** The image data. */
   private static byte[] imageData;
   
   /** The image type. */
   private static String imageMimeType;

   /** The path to the icon image to be shown on the Standby. */
   private String imagePath = "/s40_search.png";

   /** The parameter to the Active Standby update. */
   private String updateParam = null;

   /** Indicates if the Active Standby screen is in use. */
   private boolean active = false;
   
   /**
    * Lock for synchronized calls to ensure only one instance of this class ever.
    */
   private static final Object instanceLock = new Object();
   
   private ActiveStandbyHandler() {
   }

   /**
    * Gets the singleton instance of this class.
    * 
    * @return this singleton instance of this class.
    */
   public static ActiveStandbyHandler getInstance() {
      // This is double-checked locking. The volatile field makes a fully constructed instance
      // visible to threads that skip the lock.
      if (instance == null) {
         synchronized (instanceLock) {
            if (instance == null) {
               instance = new ActiveStandbyHandler();
            }
         }
      }
      return instance;
   }

   /**
    * Refreshes the Active Standby content by calling {@link #update}.
    */
   public void onActivated() {
      update();
   }

   /**
    * Handles an event code. Code 1 marks the AS screen as active and resumes the application.
    *
    * @param keyCode The event code.
    */
   public void onKeyPressed(final int keyCode) {
      try {
         // Only code 1 is acted on, and all other codes are ignored.
         if (keyCode == 1) {
            active = true;
            AppController.getInstance().resumeScreen();
         }
      } catch (final Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Triggered when a command is received from the AS screen. Stores the command
    * for later processing and resumes the application if it is not null.
    *
    * @param command the id of the command triggered from the AS screen.
    */
   public void onCommand(final String command) {
      // A null command clears any pending command without resuming the application.
      pendingPayload = command;

      if (pendingPayload != null) {
         AppController.getInstance().resumeScreen();
      }
   }
   
   /**
    * Loads the icon of the selected search provider and registers with the
    * Active Standby service.
    */
   public void open() {
      try {
         // Failures, including a failed registration, are caught as Throwable and only logged.
         final int module = AppController.getInstance().getSettings().getSelectedItem();
         final BaseSearchProvider provider = ModuleManager.getInstance().findModule(module);
         // Without a matching provider, the default search icon is used.
         final String iconPath = provider == null ? "/s40_search.png" : provider.getIconPath();
         loadImage(iconPath);
         updater = ActiveStandbyConnection.create(clientId);
         updater.register(this);
      } catch (Throwable ex) {
         Log.debug("AIHANDLER:: Exception in opening connection");
         ex.printStackTrace();
      }
   }

   /**
    * Makes an actual update to the Active Standby service. Assumes that the
    * application has been registered to Active Standby.
    */
   public void update() {
      // update depends on open having created updater. Before that, the failing call is caught and
      // only logged.
      // Without a name from updateImage, the entry shows localized string 25.
      final String text = updateParam != null ? updateParam : LocalizedStrings.getInstance().getString(25);
      final String title = LocalizedStrings.getInstance().getString(18);
      try {
         updater.update(imageData, imageMimeType, text, title);
         updater.setOptions(new String[]{LocalizedStrings.getInstance().getString(16)});
      } catch(Throwable e) {
         Log.log("ActiveStandbyHandler.update failed: " + e.getMessage(), 3);
         e.printStackTrace();
      }
   }
   
   /**
    * Loads the image located in the image path.
    * @param path path for the icon picture
    */
   private void loadImage(final String path) {
       FileConnection fc = null;
       DataInputStream dis = null;
       InputStream is = null;
       byte[] imageBytes = null;
       
       try { 
           // a file URL
           if (path.toLowerCase().startsWith("file:")) {
    	       // file: URLs are read through FileConnection, using the file size. Paths starting
    	       // with "/" are read as class resources.
    	       fc = (FileConnection)Connector.open(path, Connector.READ);

    	       imageBytes = new byte[(int)fc.fileSize()];
    	       dis = fc.openDataInputStream();
    	       dis.readFully(imageBytes);
           } else if(path.startsWith("/")) { //i.e.: "/s40_search.png"
    	       is = getClass().getResourceAsStream(path);
    	       dis = new DataInputStream(is);			
    	       imageBytes = new byte[dis.available()];
    	       dis.readFully(imageBytes);
           }
          
           // Any other path leaves imageBytes null, which clears imageData.
           imageData = imageBytes;
           
           //gather additional image information
           if(imageData != null ) {

        	   // A PNG file starts with byte 0x89 followed by "PNG", so bytes 1 to 3 are checked.
        	   String magicStringPNG = new String(imageData, 1, 3);
        	   
        	   if (magicStringPNG.equals("PNG")) {
        		   imageMimeType = "image/png";
        	   } else {
        		   // A JFIF JPEG carries "JFIF" at bytes 6 to 9. If neither check matches, the
        		   // previous MIME type is kept.
        		   String magicStringJPG = new String(imageData, 6, 4);

        		   if (magicStringJPG.equals("JFIF")) {
        			   imageMimeType = "image/jpeg";
        		   }
        	   }
           }
           
           // The path is recorded only when no exception occurred. A failed load is therefore
           // tried again on the next updateImage with the same path.
           imagePath=path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally { 
        	/* assure the streams are closed before exiting */
        	
	        try {
	           // Each close has its own try, so one failing close does not skip the others.
	           if(is != null) 
	        	   is.close();
	         } catch (Exception e) {
	        	 /* ignore */
	         }
	        
	         try {
	            if(dis != null) 
	        	   dis.close();
	         } catch (Exception e) {
	        	 /* ignore */
	         }
	         
	         try {
	            if(fc != null) 
	        	   fc.close();
	         } catch (Exception e) {
	        	/* ignore */
	         }
         
         }        
   }

   /**
    * Reloads the icon image if its path changed and updates the Active Standby content.
    *
    * @param imagePath the path for the icon image.
    * @param name the update parameter.
    */
   public void updateImage(String imagePath, String name) {
      // The image is reloaded only when the path changes, and a null path keeps the current image.
      if(imagePath != null && !imagePath.equals(this.imagePath)) {
         imageData = null;
         imageMimeType = null;
       
         loadImage(imagePath);
      }
      updateParam = name;
      update();
   }

   /**
    * @return the pending command id. See {@link #onCommand} for details.
    */
   public String getPendingPayload() {
      return pendingPayload;
   }

   /**
    * Clears the pending payload field. 
    * @param payload the command currently being cleared, can be {@code null}.
    */
   public void clearPendingPayload(String payload) {
      // The argument is not compared, so any pending command is cleared.
      pendingPayload = null;
   }
   
   /**
    * Gets the state of the AS screen.
    * @return {@code true} is active, {@code false} otherwise.
    */
   public boolean isActive() {
      return active;
   }
   
   /**
    * Sets the state of the AS screen.
    * 
    * @param active the new state.
    */
   public void setActive(boolean active){
      this.active = active;
   }

}
