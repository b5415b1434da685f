package dalderen;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A window showing the splash image while the application starts. It closes itself after the
 * time given to open().
 */
public class SplashScreen extends JWindow {

    /**
     * Creates a splash screen from an image file.
     * @param file the image's path
     * @param fromFile true to read the image from the file system
     * @throws Exception when the file can not be read
     */
    public SplashScreen(String file, boolean fromFile) throws Exception {
        if (fromFile && !new File(file).canRead()) {
            throw new Exception("Can not read splash image " + file);
        }
        init(fromFile ? new ImageIcon(file) : new ImageIcon(getClass().getResource(file)));
    }

    /**
     * Creates a splash screen from an image on the class path.
     * @param resource the image's class path resource name
     */
    public SplashScreen(String resource) {
        URL url = getClass().getResource(resource);
        init(url == null ? new ImageIcon() : new ImageIcon(url));
    }

    private void init(ImageIcon icon) {
        getContentPane().add(new JLabel(icon), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows the splash screen without blocking and closes it after the given time.
     * @param millis how long it stays open
     */
    public void open(int millis) {
        setVisible(true);
        Toolkit.getDefaultToolkit().sync();
        Timer timer = new Timer(millis, e -> dispose());
        timer.setRepeats(false);
        timer.start();
    }
}
