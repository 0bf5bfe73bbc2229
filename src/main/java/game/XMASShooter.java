package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ScreenController;

public class XMASShooter extends MIDlet {

    public static XMASShooter instance; //the midlet instance, needed by other classes
    private static Display display; //the display (screen) instance
    /**
     * Application name, read from the MIDlet-Name property.
     */
    public static String appName = "";
    private static String lastProperty;
    private static Displayable previousDisplayable;

    /**
     *
     * @return the midlet instance.
     */
    public static XMASShooter getInstance() {
        return instance;
    }

    /**
     *
     * @return the midlet display.
     */
    public static Display getDisplay() {
        return display;
    }

    /**
     * Retrieves a boolean value from the midlet's properties (defined in
     * JAD/Manifest). Only "true" (case-insensitive) is taken as true; an
     * undefined or empty property also gives true.
     * @param property name of the property to retrieve
     * @return boolean value of the property
     */
    public final boolean getBooleanProperty(String property) {
        // Reset first so a missing property reads as empty rather than keeping the value from an
        // earlier call.
        lastProperty = "";
        try {
            // A missing property makes getAppProperty return null, and the NullPointerException
            // from toLowerCase is swallowed, leaving lastProperty empty.
            lastProperty = getAppProperty(property).toLowerCase();
        } catch (Exception e) {
        }

        if (lastProperty == null || lastProperty.length() == 0) {
            //return true if property undefined
            return true;
        } else {
            //only "true" gives true, any other value gives false
            return lastProperty.equals("true");
        }
    }

    /**
     * Retrieves an integer value from the midlet's properties (defined in
     * JAD/Manifest).
     * @param property name of the property to retrieve
     * @return integer value of the property
     */
    public final int getIntProperty(String property) {
        lastProperty = "";
        try {
            lastProperty = getAppProperty(property).toLowerCase();
        } catch (Exception e) {
        }

        // An undefined or empty property gives -1; a value that is not a number throws
        // NumberFormatException to the caller.
        if (lastProperty == null || lastProperty.length() == 0) {
            //return -1 if property undefined
            return -1;
        } else {
            //parse property as integer
            return Integer.parseInt(lastProperty);
        }
    }

    /**
     * Makes the displayable that was current at startup current again.
     */
    public static void restorePreviousDisplayable() {
        if (previousDisplayable != null) {
            display.setCurrent(previousDisplayable);
        }
    }

    /**
     * Start the midlet application.
     */
    public void startApp() {
        // startApp runs again after every resume from pauseApp, so the singletons and the screen
        // controller are set up only on the first call.
        if (instance == null) { //the first time startApp() is called

            //setup singletons
            instance = this;
            display = Display.getDisplay(this);
            // Kept so restorePreviousDisplayable can return to whatever was showing before this
            // MIDlet took the screen.
            previousDisplayable = display.getCurrent();

            //fetch properties
            try {
                getAppProperty("MIDlet-Version");
            } catch (Exception e) {
            } //use default value
            try {
                // If MIDlet-Name is absent, appName becomes null and getAppName falls back to its
                // built-in name.
                appName = getAppProperty("MIDlet-Name");
            } catch (Exception e) {
            } //use default value
            getBooleanProperty("MF-No-Sound-Support");

            //initialize the screen controller
            ScreenController.initialize();
        }
        // Runs on every start, including resumes.
        ScreenController.resetState();
    }

    /**
     * Pauses the midlet application.
     */
    public void pauseApp() {
        ScreenController.suspend();
    }

    /**
     * Destroys the midlet application.
     * @param unconditional ignored
     */
    public void destroyApp(boolean unconditional) {
        // Only the flag is cleared here; no display or sound cleanup is done in this method.
        ScreenController.running = false; //clear the running flag
    }

    /**
     *
     * @return the midlet application name.
     */
    public static String getAppName() {
        // appName is null when the MIDlet-Name property was missing at startup.
        if (appName != null) {
            return appName;
        } else {
            return "jewels";
        }
    }
}
