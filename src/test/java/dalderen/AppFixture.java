package dalderen;

import java.awt.Frame;
import org.jdesktop.application.Application;

/**
 * Launches the application once for the tests that need it (a display is required) and hands out
 * its main window.
 */
public class AppFixture {
    private static BmsView view;

    public static synchronized BmsView view() throws Exception {
        if (view == null) {
            Application.launch(DaldeRen.class, new String[0]);
            for (int i = 0; i < 300 && view == null; i++) {
                for (Frame frame : Frame.getFrames()) {
                    if (frame.isShowing() && "mainFrame".equals(frame.getName())) {
                        view = (BmsView) DaldeRen.getApplication().getMainView();
                    }
                }
                Thread.sleep(100);
            }
        }
        return view;
    }
}
