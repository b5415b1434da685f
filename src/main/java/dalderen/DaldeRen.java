package dalderen;

import java.io.File;
import java.util.Locale;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class DaldeRen extends SingleFrameApplication {

    public static final int BMS_MODEL_TYPE_UNKNOWN = 0;
    public static final int BMS_MODEL_TYPE_ORION_1 = 1;
    public static final int BMS_MODEL_TYPE_JR_1 = 2;
    public static final int BMS_MODEL_TYPE_ORION_2 = 3;
    public static final int BMS_MODEL_TYPE_JR_2 = 4;
    public static final int BMS_UTILITY_STANDARD = 0;
    public static final int BMS_UTILITY_JR = 1;

    // Which utility we're running
    protected static int bmsUtilityType = BMS_UTILITY_STANDARD;
    
    
    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
        show(new BmsView(this));
    }

    /**
     * Overridden to skip the default resource injection into the window.
     */
    @Override protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of DaldeRen
     */
    public static DaldeRen getApplication() {
        return Application.getInstance(DaldeRen.class);
    }
    
    /**
     * Get the utility type.
     * @return The type of utility.
     */
    public int getBmsUtilityType() {
        return bmsUtilityType;
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        
        SplashScreen splashScreen = null;
        
        /***
         * Parse our arguments.
         */
        for (int i=0; i<args.length; i++) {
            // Only this exact, case-sensitive argument selects the JR utility. All arguments are
            // still passed on to launch.
            if (args[i].equals("utilitytype=jr")) {
                bmsUtilityType = BMS_UTILITY_JR;
            }
        }
        
        // A splash.png in the working directory takes precedence over the bundled images. In that
        // case the utility type does not choose the image, and load errors are only printed.
        File file = new File("splash.png");
        if ( file.exists() ) {
            try {
                splashScreen = new SplashScreen("splash.png", true); 
                splashScreen.open(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if ( bmsUtilityType == BMS_UTILITY_STANDARD ) {
                splashScreen = new SplashScreen("/dalderen/resources/splash.png");
            } else {
                splashScreen = new SplashScreen("/dalderen/resources/splash_jr.png");                
            }
            splashScreen.open(3000);
        }
        
        try {
            // An interrupted pause is ignored and startup continues.
            Thread.sleep(50L);
        } catch(Exception e) {}
        
        // Set the default locale to US.
        Locale.setDefault(Locale.US);
        
        launch(DaldeRen.class, args);
    }
}
