package ftp;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class FtpApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() 
    {
	// The view is given this application so its frame becomes the one main frame that
	// SingleFrameApplication shows and manages.
	show(new FtpView(this));
    }

    /**
     * Does no additional configuration of the window.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of FtpApp
     */
    public static FtpApp getApplication()
    {
	return Application.getInstance(FtpApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) 
    {
	// launch creates the FtpApp instance and then calls startup on the Swing event thread.
	launch(FtpApp.class, args);
    }
}
