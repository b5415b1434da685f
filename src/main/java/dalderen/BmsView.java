/*
 * Builds the main window of a battery-management utility and keeps one current profile that every
 * profile chart is pointed at through setBmsProfile. The constructor loads the helpset and the
 * scanner handler's resource files, builds tabs and menus, and then draws the charts, so charts
 * exist before any profile is set. Connecting runs through ConnectDialog and a background task
 * that waits for it; on success the handler's mode queue holds a populated-cell read followed by
 * the selected tab's polling mode. Menu jobs run as ModeTask, which puts a one-shot mode ahead of
 * the tab's polling mode and reports its end state, while tab changes and closing dialogs call
 * tabChanged to requeue polling and pause or resume the CAN adapter's masks.
 */
package dalderen;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import dalderen.webversion.VersionChecker;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import dalderen.batterywizard.BatteryTypeManager;
import dalderen.batterywizard.BatteryWizardFrame;
import dalderen.profiles.ProfileParser30;
import java.nio.file.Files;
import java.util.Vector;
import scanner.ScannerHandler;
import scanner.ScannerMode;
import scanner.ScannerModes.ScannerActiveChipsMode;
import scanner.ScannerModes.ScannerCalibrateShuntSensorMode;
import scanner.ScannerModes.ScannerClearContactorLoadCountMode;
import scanner.ScannerModes.ScannerClearLearnedSOCMode;
import scanner.ScannerModes.ScannerDTCMode;
import scanner.ScannerModes.ScannerDownloadHistoricalDataMode;
import scanner.ScannerModes.ScannerLiveCellsMode;
import scanner.ScannerModes.ScannerNVRAMMode;
import scanner.ScannerModes.ScannerPopulatedMode;
import scanner.ScannerModes.ScannerProfileCRCMode;
import scanner.ScannerModes.ScannerProfileReceiveMode;
import scanner.ScannerModes.ScannerProfileTransmitMode;
import scanner.ScannerModes.ScannerSetHistogramDataMode;
import scanner.ScannerModes.ScannerSetHistoricalDataMode;
import scanner.ScannerModes.ScannerSetNicknameMode;
import scanner.ScannerModes.ScannerSetPasswordMode;

/**
 * The application's main frame: the menus, the tabs and the status line. It holds the current
 * profile and hands it to the panels, charts and dialogs.
 */
public class BmsView extends FrameView {

    /**
     * Source of every text, resource file name and key used below; it is fetched first in the
     * constructor because everything after reads from it.
     */
    private final ResourceMap resourceMap;
    /**
     * Replaced by setBmsProfile, which the constructor calls only after initComponents has created
     * the charts.
     */
    private BmsProfile bmsProfile = new DefaultProfile(1);
    /**
     * The seven charts are created in initComponents and stay null until then, so setBmsProfile
     * and regenerateCharts need initComponents to have run.
     */
    private ProfileCellChart cellChart;
    private ProfileChargeLimitsChart chargeLimitsChart;
    private ProfileDischargeLimitsChart dischargeLimitsChart;
    private ProfileDriftChart driftChart;
    private ProfilePolarizationChart polarizationChart;
    private ProfileTemperatureChart temperatureChart;
    private ProfileThermalChart thermalChart;
    /**
     * Shared by the tabs, dialogs and wizard; its mode queue decides what is polled from the
     * device, so most actions below clear it and queue their own modes.
     */
    private final ScannerHandler scannerHandler = new ScannerHandler();
    /** What ConnectDialog read from the connected device, or null when not connected. */
    private ConnectDialog connection;
    /** The profile CRC the status line shows last. */
    private String lastProfileCrc;
    /** The device's populated cells (1 = populated), read at each connect; the live-cell mode polls these. */
    private final Vector<Integer> populatedCells = new Vector<Integer>();
    /**
     * Loaded once in the constructor and handed to the DTC tab in initComponents.
     */
    private final DtcSubcodeParser dtcSubcodeParser = new DtcSubcodeParser();
    /**
     * Table model of the CANBUS tab; it is updated from received frames on the Swing thread and
     * marked once a second by the timer set up in initComponents.
     */
    private final CanbusEntries canbusEntries = new CanbusEntries();
    private final BatteryTypeManager batteryTypeManager = new BatteryTypeManager();
    /**
     * Built from the helpset named by the "helpSet" resource; the constructor fails rather than
     * build the frame without it.
     */
    private final HelpBroker helpBroker;
    /** Opens the helpset at the help ID of the component that fires it. */
    private final ActionListener helpListener;

    public BmsView(SingleFrameApplication app) {
        super(app);
        // Must come first: the helpset, scanner files, title and every text below are looked up in
        // it.
        resourceMap = getResourceMap();
        ClassLoader loader = BmsView.class.getClassLoader();
        try {
            // Any failure to find or load the helpset is rethrown as IllegalStateException, so no
            // half-built window is shown.
            helpBroker = new HelpSet(loader, HelpSet.findHelpSet(loader, resourceMap.getString("helpSet"))).createHelpBroker();
        } catch (Exception e) {
            throw new IllegalStateException("The helpset can not be loaded", e);
        }
        helpListener = new CSH.DisplayHelpFromSource(helpBroker);
        scannerHandler.setBmsUtilityType(DaldeRen.getApplication().getBmsUtilityType());
        // The three scanner resource files are named in the resource map and opened from the
        // classpath next to this class.
        scannerHandler.loadParameters(BmsView.class.getResourceAsStream(resourceMap.getString("scanner.parameters")));
        scannerHandler.loadCommands(BmsView.class.getResourceAsStream(resourceMap.getString("scanner.commands")));
        scannerHandler.loadParameterGroups(BmsView.class.getResourceAsStream(resourceMap.getString("scanner.parameterGroups")));
        dtcSubcodeParser.loadDtcSubcodes();
        batteryTypeManager.loadBatteryTypes();
        // Frames arrive on the handler's own thread; invokeLater moves the table update onto the
        // Swing thread that owns the table model.
        scannerHandler.addCanRxEventListener(e -> SwingUtilities.invokeLater(() -> canbusEntries.updateEntry(e.getCanbusMessage(), true, false, true)));
        // Creates the charts, tabs and menus; setBmsProfile below relies on the charts it creates.
        initComponents();
        // The Jr utility type picks a different title key; every other type uses the plain title.
        getFrame().setTitle(resourceMap.getString(DaldeRen.getApplication().getBmsUtilityType() == DaldeRen.BMS_UTILITY_JR
                ? "Application.titleJr" : "Application.title"));
        // Points every chart at the starting DefaultProfile and draws them.
        setBmsProfile(bmsProfile);
    }

    /** Returns the current profile. */
    public BmsProfile getBmsProfile() {
        return bmsProfile;
    }

    /** Makes the given profile the current one and regenerates the profile charts. */
    public void setBmsProfile(BmsProfile profile) {
        // The field is set first so later readers such as saveProfile and the dialogs see the new
        // profile; each chart is then re-pointed before all are redrawn.
        bmsProfile = profile;
        cellChart.setBmsProfile(profile);
        chargeLimitsChart.setBmsProfile(profile);
        dischargeLimitsChart.setBmsProfile(profile);
        driftChart.setBmsProfile(profile);
        polarizationChart.setBmsProfile(profile);
        temperatureChart.setBmsProfile(profile);
        thermalChart.setBmsProfile(profile);
        regenerateCharts();
    }

    /**
     * Recomputes every chart from the profile it already holds; used alone when the current
     * profile was changed in place, as after readProfile parses into it or the population dialog
     * hides.
     */
    private void regenerateCharts() {
        cellChart.generateCoordinates();
        chargeLimitsChart.generateCoordinates();
        dischargeLimitsChart.generateCoordinates();
        driftChart.generateCoordinates();
        polarizationChart.generateCoordinates();
        temperatureChart.generateCoordinates();
        thermalChart.generateCoordinates();
    }

    @Action
    public void newProfile() {
        // Replaces the current profile with a fresh default without asking first.
        setBmsProfile(new DefaultProfile(1));
    }

    @Action
    public void openProfile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                // setBmsProfile runs only after readProfile returns, so any failure leaves the
                // current profile and charts untouched.
                setBmsProfile(readProfile(chooser.getSelectedFile()));
            } catch (Exception e) {
                // Every failure, whatever its cause, is reported as one message naming the chosen
                // file.
                JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("openProfile.error", chooser.getSelectedFile().getName()),
                        resourceMap.getString("openProfile.Action.text"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Action
    public void saveProfileAs() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                // A failed save is shown with the exception's own message.
                saveProfile(chooser.getSelectedFile());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getFrame(), e.getMessage(), resourceMap.getString("saveProfileAs.Action.text"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Writes the current profile to the file, XML-encoded and DES-encrypted. */
    void saveProfile(File file) throws Exception {
        // The stream is closed by the try even when encoding throws.
        try (OutputStream out = new FileOutputStream(file)) {
            new EncryptedXMLEncoder(out, resourceMap.getString("profileFile.key")).writeObject(bmsProfile);
        }
    }

    /**
     * Reads a profile written by saveProfile.
     * @throws IOException when the file is not a profile
     */
    BmsProfile readProfile(File file) throws Exception {
        // The key resource holds Base64 text; its decoded bytes become the DES key.
        byte[] key = Base64.decode(resourceMap.getString("profileFile.key"));
        byte[] xml;
        // The whole decrypted content is read into memory so the try can close the decrypting
        // stream before decoding starts.
        try (InputStream in = new DesEncrypter(new SecretKeySpec(key, "DES")).decrypt(new FileInputStream(file))) {
            xml = in.readAllBytes();
        }
        // A one-element array lets the exception listener lambda, which can only capture
        // effectively final variables, record the decoder's errors.
        Exception[] failure = new Exception[1];
        Object profile = null;
        // XMLDecoder reports parse problems to the listener instead of throwing them, so they are
        // collected in failure[0].
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml), null, e -> failure[0] = e)) {
            profile = decoder.readObject();
        } catch (RuntimeException e) {
            failure[0] = e;
        }
        // A recorded error or an object of another type both end as IOException; for example a
        // valid XML file holding a String gives an IOException with no cause.
        if (failure[0] != null || !(profile instanceof BmsProfile)) {
            throw new IOException(file.getName() + " is not a profile file", failure[0]);
        }
        return (BmsProfile) profile;
    }

    /** Opens ConnectDialog; when it has finished, shows what it read from the device. */
    @Action
    public Task connect() {
        // The dialog gets the current profile and the shared handler, so it reads the device
        // through the same link the tabs poll.
        ConnectDialog dialog = new ConnectDialog(getFrame(), true, bmsProfile, scannerHandler);
        dialog.setScanner(scannerHandler);
        dialog.setBmsUtilityType(DaldeRen.getApplication().getBmsUtilityType());
        dialog.setEnableTCP(true);
        dialog.setProfile(bmsProfile);
        // Its help button opens the "screen_connect" topic through the shared help listener.
        CSH.setHelpIDString(dialog.getConnectHelpButton(), "screen_connect");
        dialog.getConnectHelpButton().addActionListener(helpListener);
        dialog.pack();
        dialog.setLocationRelativeTo(getFrame());
        // The dialog is modal, so this returns only when it is hidden; the connection may still be
        // pending, which ConnectTask waits out.
        dialog.setVisible(true);
        // The framework runs the returned task because the method is an @Action returning a Task.
        return new ConnectTask(dialog);
    }

    /**
     * Waits off the Swing thread until ConnectDialog is no longer pending, then reports the
     * outcome on the Swing thread.
     */
    private class ConnectTask extends Task<Void, Void> {
        private final ConnectDialog dialog;

        ConnectTask(ConnectDialog dialog) {
            super(BmsView.this.getApplication());
            this.dialog = dialog;
        }

        @Override
        protected Void doInBackground() throws InterruptedException {
            // Checks every 50 ms; the loop has no limit of its own and ends only when the dialog
            // clears its pending flag.
            while (dialog.getConnectionPending()) {
                Thread.sleep(50);
            }
            return null;
        }

        @Override
        protected void succeeded(Void result) {
            // Cases are tried in order: success, then an invalid product, then a plain failure; a
            // cancelled attempt that did not connect shows nothing.
            if (dialog.getConnectionStatus()) {
                connected(dialog);
            } else if (dialog.getInvalidProduct() != 0) {
                JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("connect.invalidProduct"),
                        resourceMap.getString("connect.Action.text"), JOptionPane.ERROR_MESSAGE);
            } else if (!dialog.getCancelPressed()) {
                statusMessageLabel.setText(resourceMap.getString("status.failed"));
            }
        }
    }

    private void connected(ConnectDialog dialog) {
        // Set before showConnection, which reads the device's code, serial, nickname and chip
        // count from it.
        connection = dialog;
        showConnection(dialog.getProfileCrc());
        // The device reports its cell capacity as its chip count (e.g. 48), as the panels take it
        liveCellPanel.setMaxCellNumber(dialog.getBmsChips());
        // Entries of an earlier device are cleared before new readings arrive.
        liveCellPanel.clearEntries();
        liveDtcPanel.setBmsModelChips(dialog.getBmsChips());
        liveDtcPanel.setCompatVersion(dialog.getDeviceRevision());
        liveDtcPanel.setBmsCode(dialog.getBmsCode());
        liveDtcPanel.setBmsSerial(dialog.getBmsSerial());
        // populatedCells is refilled by the queued ScannerPopulatedMode; it runs before the tab's
        // mode, and the live-cell mode reads the same vector.
        populatedCells.clear();
        // Whatever an earlier connection had queued is dropped first.
        scannerHandler.clearModeQueue();
        scannerHandler.enqueueMode(new ScannerPopulatedMode(populatedCells));
        enqueueTabMode();
    }

    private void showConnection(String profileCrc) {
        // Kept so ModeTask can restore the connection status after a progress text has overwritten
        // the label.
        lastProfileCrc = profileCrc;
        // Needs connection to be set, as connected() does before calling this.
        statusMessageLabel.setText(resourceMap.getString("status.connected", connection.getBmsCode(), connection.getBmsSerial(),
                connection.getBmsNickname(), connection.getBmsChips(), profileCrc));
    }

    /** Creates the polling mode of the selected tab, or null for a tab that polls nothing. */
    private ScannerMode tabMode() {
        // A new mode object is built on each call, so a mode that has run is never queued again.
        java.awt.Component tab = mainTabbedPane.getSelectedComponent();
        if (tab == liveCellPanel) {
            ScannerLiveCellsMode liveCellsMode = new ScannerLiveCellsMode(populatedCells);
            // Interface 1 is used when connected through the CAN adapter, 0 otherwise.
            liveCellsMode.setActiveInterface(canbusConnected() ? 1 : 0);
            // The panel is given the same mode object that gets queued.
            liveCellPanel.setLiveCellTableMode(liveCellsMode);
            return liveCellsMode;
        }
        if (tab == liveDtcPanel) {
            // Reads the chip count and revision from connection, so this branch needs a live
            // connection.
            ScannerDTCMode dtcMode = new ScannerDTCMode(connection.getBmsChips());
            dtcMode.setCompatVersion(connection.getDeviceRevision());
            liveDtcPanel.setDTCMode(dtcMode);
            return dtcMode;
        }
        // The event, CANBUS and profile tabs poll nothing here.
        return null;
    }

    /** Queues the selected tab's polling mode after what the handler is running. */
    private void enqueueTabMode() {
        // Appends after whatever the handler already holds, so a one-shot mode queued earlier runs
        // first.
        ScannerMode mode = tabMode();
        if (mode != null) {
            scannerHandler.enqueueMode(mode);
        }
    }

    /** True when connected through the CAN adapter. */
    private boolean canbusConnected() {
        // Both must hold: a connection read by ConnectDialog and a CAN adapter port held by the
        // handler's OBD2 handler.
        return connection != null && scannerHandler.getOBD2Handler().getCandapterPort() != null;
    }

    private void tabChanged() {
        // Clearing before queueing replaces the old tab's polling with the new tab's; when not
        // connected nothing is queued.
        if (connection != null) {
            scannerHandler.clearModeQueue();
            enqueueTabMode();
        }
        // The CANBUS tab shows every frame: the adapter's masks are paused while it is selected
        if (canbusConnected() && mainTabbedPane.getSelectedComponent() == canbusScrollPane) {
            scannerHandler.pauseCanbusMasks();
        } else if (canbusConnected()) {
            scannerHandler.resumeCanbusMasks();
        }
    }

    @Action
    public void disconnect() {
        // Both links are closed whichever was in use; with connection null, checkConnected then
        // refuses device jobs.
        scannerHandler.closeSerial();
        scannerHandler.closeCanbus();
        connection = null;
        statusMessageLabel.setText(resourceMap.getString("status.disconnected"));
    }

    /**
     * Runs a one-shot mode in place of the tab's polling mode, which comes back after it, and
     * reports its result: state 1 through done(), a failure code (4), an abort (5) or a timeout
     * (2) in a message box.
     */
    private class ModeTask extends Task<ScannerMode, Void> {
        /**
         * Prefix of the resource keys, e.g. "sendProfile" gives "sendProfile.Action.text",
         * "sendProfile.done" and "sendProfile.progress".
         */
        private final String action;
        private final ScannerMode mode;

        ModeTask(String action, ScannerMode mode) {
            super(BmsView.this.getApplication());
            this.action = action;
            this.mode = mode;
        }

        @Override
        protected ScannerMode doInBackground() throws InterruptedException {
            // The queue ends up as the one-shot mode followed by a fresh tab polling mode, so
            // polling comes back once the job is done.
            scannerHandler.clearModeQueue();
            scannerHandler.enqueueMode(mode);
            enqueueTabMode();
            // Checks every 50 ms, calling progress after each sleep; there is no limit here, so
            // the mode's own state decides when this ends.
            while (!mode.isFinished()) {
                Thread.sleep(50);
                progress();
            }
            return mode;
        }

        /** Called while the mode runs, off the Swing thread. */
        protected void progress() {
        }

        @Override
        protected void succeeded(ScannerMode mode) {
            String message;
            // Any state other than 1, 4 or 5, for example 2, lands in the timeout message.
            switch (mode.getModeState()) {
                case 1:
                    done(mode);
                    return;
                case 4:
                    message = resourceMap.getString("mode.failed", mode.getReturnValue());
                    break;
                case 5:
                    message = resourceMap.getString("mode.aborted");
                    break;
                default:
                    message = resourceMap.getString("mode.timeout");
            }
            // A progress override may have left its text in the status line; the connection status
            // is restored before the error box.
            if (connection != null) {
                showConnection(lastProfileCrc);
            }
            JOptionPane.showMessageDialog(getFrame(), message, resourceMap.getString(action + ".Action.text"), JOptionPane.ERROR_MESSAGE);
        }

        /** Reports a completed mode. */
        protected void done(ScannerMode mode) {
            // Default report: an information box with the action's ".done" text; subclasses
            // override this for results.
            JOptionPane.showMessageDialog(getFrame(), resourceMap.getString(action + ".done"), resourceMap.getString(action + ".Action.text"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** Tells the user that a job needs a connection; true when connected. */
    private boolean checkConnected() {
        // Only warns; the caller decides what to skip on false.
        if (connection == null) {
            JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("mode.notConnected"));
        }
        return connection != null;
    }

    /** Reads the device's profile CRC into the status line. */
    private Task readProfileCrc() {
        // The listener may be called off the Swing thread; only an event whose source is 0 updates
        // the status line, with its return object as the CRC text.
        ScannerProfileCRCMode crcMode = new ScannerProfileCRCMode(null);
        crcMode.addMyEventListener(e -> {
            if ((Integer) e.getSource() == 0) {
                SwingUtilities.invokeLater(() -> showConnection((String) e.getReturnObject()));
            }
        });
        // Reuses the sendProfile keys for the title of any failure box; the empty done() means
        // success shows no box, only the new status line.
        return new ModeTask("sendProfile", crcMode) {
            @Override
            protected void done(ScannerMode mode) {
            }
        };
    }

    @Action
    public Task sendProfile() {
        if (!checkConnected()) {
            return null;
        }
        // The mode takes the current profile as it is when the menu item is chosen.
        final ScannerProfileTransmitMode transmitMode = new ScannerProfileTransmitMode(bmsProfile);
        return new ModeTask("sendProfile", transmitMode) {
            @Override
            protected void progress() {
                // The percentage is read on the background thread and the label is set on the
                // Swing thread.
                String text = resourceMap.getString("sendProfile.progress", transmitMode.getPercentDone());
                SwingUtilities.invokeLater(() -> statusMessageLabel.setText(text));
            }

            @Override
            protected void done(ScannerMode mode) {
                // After the success box a new CRC read is started as its own task, so the status
                // line shows the CRC the device now holds.
                super.done(mode);
                readProfileCrc().execute();
            }
        };
    }

    @Action
    public Task readProfile() {
        if (!checkConnected()) {
            return null;
        }
        // The mode is sized from twice ProfileParser30.PROFILE_TOTAL_BYTE_SIZE.
        final ScannerProfileReceiveMode receiveMode = new ScannerProfileReceiveMode(ProfileParser30.PROFILE_TOTAL_BYTE_SIZE * 2);
        return new ModeTask("readProfile", receiveMode) {
            @Override
            protected void progress() {
                String text = resourceMap.getString("readProfile.progress", receiveMode.getPercentDone());
                SwingUtilities.invokeLater(() -> statusMessageLabel.setText(text));
            }

            @Override
            protected void done(ScannerMode mode) {
                // The received text is parsed into the current profile in place through its parser
                // 0; setBmsProfile is not called, so the charts are redrawn here.
                if (bmsProfile.getProfileParser(0).parseFromString(receiveMode.getProfileReceived())) {
                    regenerateCharts();
                    super.done(mode);
                    readProfileCrc().execute();
                } else {
                    // On a parse failure no success box and no CRC read follow.
                    JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("readProfile.invalid"),
                            resourceMap.getString("readProfile.Action.text"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    @Action
    public void activeCommands() {
        if (checkConnected()) {
            // Nothing is polled while the modal dialog is open; tabChanged afterwards requeues the
            // tab's mode and restores the mask state.
            scannerHandler.clearModeQueue();
            ActiveCommandDialog dialog = new ActiveCommandDialog(getFrame(), true, scannerHandler);
            dialog.setLocationRelativeTo(getFrame());
            dialog.setVisible(true);
            tabChanged();
        }
    }

    /** Asks for a text; null when cancelled or not connected. */
    private String askText(String action) {
        // JOptionPane returns null on cancel and an empty string when OK is pressed on an empty
        // field, so an empty text goes on to the job.
        return checkConnected() ? JOptionPane.showInputDialog(getFrame(), resourceMap.getString(action + ".prompt"),
                resourceMap.getString(action + ".Action.text"), JOptionPane.QUESTION_MESSAGE) : null;
    }

    @Action
    public Task setNickname() {
        String nickname = askText("setNickname");
        // Nothing runs when the prompt was cancelled or the device is not connected.
        return nickname == null ? null : new ModeTask("setNickname", new ScannerSetNicknameMode(nickname));
    }

    @Action
    public Task setPassword() {
        String password = askText("setPassword");
        return password == null ? null : new ModeTask("setPassword", new ScannerSetPasswordMode(password));
    }

    @Action
    public Task clearLearnedSoc() {
        return checkConnected() ? new ModeTask("clearLearnedSoc", new ScannerClearLearnedSOCMode(null)) : null;
    }

    @Action
    public Task clearContactorCount() {
        return checkConnected() ? new ModeTask("clearContactorCount", new ScannerClearContactorLoadCountMode(null)) : null;
    }

    @Action
    public Task calibrateShunt() {
        if (!checkConnected()) {
            return null;
        }
        return new ModeTask("calibrateShunt", new ScannerCalibrateShuntSensorMode(null)) {
            @Override
            protected void done(ScannerMode mode) {
                // A return value of 1 shows the done text; any other value, null included, shows
                // the refused text.
                JOptionPane.showMessageDialog(getFrame(), resourceMap.getString(Integer.valueOf(1).equals(mode.getReturnValue())
                        ? "calibrateShunt.done" : "calibrateShunt.refused"), resourceMap.getString("calibrateShunt.Action.text"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        };
    }

    /** Shows a text with a button that saves it to a file. */
    private void showText(String action, String text) {
        // A read-only area of 20 rows by 80 columns inside a scroll pane.
        javax.swing.JTextArea area = new javax.swing.JTextArea(text, 20, 80);
        area.setEditable(false);
        Object[] options = {resourceMap.getString("text.save"), resourceMap.getString("text.close")};
        // Close is the default button; only Save (index 0) writes, while closing the box returns
        // -1 and saves nothing.
        if (JOptionPane.showOptionDialog(getFrame(), new javax.swing.JScrollPane(area), resourceMap.getString(action + ".Action.text"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]) == 0) {
            saveText(action, text);
        }
    }

    /** Writes a text to a file the user picks. */
    private void saveText(String action, String text) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                // Written in the platform's default charset.
                Files.write(chooser.getSelectedFile().toPath(), text.getBytes());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(getFrame(), e.getMessage(), resourceMap.getString(action + ".Action.text"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Reads the text of a file the user picks; null when cancelled, not connected or unreadable. */
    private String loadText(String action) {
        JFileChooser chooser = new JFileChooser();
        // checkConnected is tried first, so no chooser opens when not connected.
        if (!checkConnected() || chooser.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        try {
            // Surrounding whitespace and line ends are trimmed before the text is sent.
            return new String(Files.readAllBytes(chooser.getSelectedFile().toPath())).trim();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getFrame(), e.getMessage(), resourceMap.getString(action + ".Action.text"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    @Action
    public Task nvramLog() {
        if (!checkConnected()) {
            return null;
        }
        return new ModeTask("nvramLog", new ScannerNVRAMMode()) {
            @Override
            protected void done(ScannerMode mode) {
                StringBuilder text = new StringBuilder();
                // The return value is taken as a Vector; each entry becomes one line of the shown
                // text.
                for (Object entry : (Vector<?>) mode.getReturnValue()) {
                    text.append(entry).append('\n');
                }
                showText("nvramLog", text.toString());
            }
        };
    }

    @Action
    public Task backupHistoricalData() {
        if (!checkConnected()) {
            return null;
        }
        // The device code is parsed as a decimal int; a code with other characters throws
        // NumberFormatException here.
        return new ModeTask("backupHistoricalData", new ScannerDownloadHistoricalDataMode(Integer.parseInt(connection.getBmsCode()))) {
            @Override
            protected void done(ScannerMode mode) {
                // The downloaded data comes back as text and goes straight to a save chooser.
                saveText("backupHistoricalData", (String) mode.getReturnValue());
            }
        };
    }

    @Action
    public Task restoreHistoricalData() {
        String data = loadText("restoreHistoricalData");
        return data == null ? null : new ModeTask("restoreHistoricalData", new ScannerSetHistoricalDataMode(data));
    }

    @Action
    public Task restoreHistogramData() {
        String data = loadText("restoreHistogramData");
        return data == null ? null : new ModeTask("restoreHistogramData", new ScannerSetHistogramDataMode(data));
    }

    @Action
    public Task activeChips() {
        if (!checkConnected()) {
            return null;
        }
        return new ModeTask("activeChips", new ScannerActiveChipsMode(null)) {
            @Override
            protected void done(ScannerMode mode) {
                // The chip count comes from the mode itself rather than its return value.
                JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("activeChips.done",
                        ((ScannerActiveChipsMode) mode).getActiveChips()), resourceMap.getString("activeChips.Action.text"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        };
    }

    @Action
    public Task populatedCells() {
        if (!checkConnected()) {
            return null;
        }
        // A fresh vector keeps this read apart from populatedCells, which the live-cell mode
        // polls.
        return new ModeTask("populatedCells", new ScannerPopulatedMode(new Vector<Integer>())) {
            @Override
            protected void done(ScannerMode mode) {
                StringBuilder cells = new StringBuilder();
                Vector<?> flags = (Vector<?>) mode.getReturnValue();
                for (int i = 0; i < flags.size(); i++) {
                    if (Integer.valueOf(1).equals(flags.get(i))) {
                        // Flags are listed 1-based, e.g. flags [1, 0, 1] give "1, 3"; with no
                        // populated cell the text is empty.
                        cells.append(cells.length() > 0 ? ", " : "").append(i + 1);
                    }
                }
                showText("populatedCells", cells.toString());
            }
        };
    }

    /**
     * Opens the battery wizard on a copy of the current profile; its profile becomes the current
     * one when it closes without cancel.
     */
    @Action
    public void batteryWizard() {
        // The wizard works on a copy, so that Cancel leaves the current profile as it was
        java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
        // The encoder must be closed before toByteArray, since closing writes the end of the XML
        // document.
        try (java.beans.XMLEncoder encoder = new java.beans.XMLEncoder(xml)) {
            encoder.writeObject(bmsProfile);
        }
        BmsProfile copy;
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.toByteArray()))) {
            // Decoding the bytes gives a separate profile object graph, which the wizard may
            // change freely.
            copy = (BmsProfile) decoder.readObject();
        }
        final BatteryWizardFrame wizard = new BatteryWizardFrame(copy, batteryTypeManager, false);
        wizard.setScannerHandler(scannerHandler);
        // 0 is passed when not connected.
        wizard.setBmsModelChips(connection == null ? 0 : connection.getBmsChips());
        wizard.setCanInterface(canbusConnected() ? 1 : 0);
        wizard.setHelpsetListener(helpListener);
        wizard.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                // windowClosed fires only when the wizard is disposed; polling is requeued whether
                // or not it was cancelled.
                if (!wizard.getCancelPressed()) {
                    setBmsProfile(wizard.getBatteryProfile());
                }
                tabChanged();
            }
        });
        // Polling stops while the wizard is open and comes back through tabChanged when it closes.
        scannerHandler.clearModeQueue();
        wizard.setLocationRelativeTo(getFrame());
        wizard.setVisible(true);
    }

    /** Opens the cell population of the current profile; Guess reads the device's cells. */
    @Action
    public Task cellPopulation() {
        // The connected device's chip count wins when it is above 0, otherwise the profile's
        // limit; e.g. 48 chips on a device give 48 whatever the profile says.
        final int maxCells = connection != null && connection.getBmsChips() > 0 ? connection.getBmsChips() : bmsProfile.getMaxCells();
        // Non-modal, so this method returns while the dialog stays open.
        final PopulationDialog dialog = new PopulationDialog(getFrame(), false, bmsProfile, scannerHandler, maxCells);
        dialog.setBmsUtilityType(DaldeRen.getApplication().getBmsUtilityType());
        dialog.setDisplayAutoUpdate(true);
        CSH.setHelpIDString(dialog.getHelpButton(), "screen_population");
        dialog.getHelpButton().addActionListener(helpListener);
        dialog.addComponentListener(new java.awt.event.ComponentAdapter() {
            // When the dialog hides, the charts are redrawn from the current profile and polling
            // is restored.
            @Override
            public void componentHidden(java.awt.event.ComponentEvent e) {
                regenerateCharts();
                tabChanged();
            }
        });
        dialog.setLocationRelativeTo(getFrame());
        // Polling stops while the dialog fills and stays open.
        scannerHandler.clearModeQueue();
        // The dialog is filled off the Swing thread and shown from succeeded, on the Swing thread,
        // once filling is complete.
        return new Task<Void, Void>(getApplication()) {
            @Override
            protected Void doInBackground() {
                dialog.setProfile(bmsProfile);
                dialog.setMaxCells(maxCells);
                dialog.updateCells();
                dialog.updateVoltages();
                return null;
            }

            @Override
            protected void succeeded(Void result) {
                dialog.setVisible(true);
            }
        };
    }

    @Action
    public void customFlags() {
        // The last argument is true when the profile has more than one parallel string.
        CustomFlagDialog dialog = new CustomFlagDialog(getFrame(), true, bmsProfile, bmsProfile.getParallelStrings() > 1);
        dialog.setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
    }

    @Action
    public void customMessages() {
        CustomMessageDialog dialog = new CustomMessageDialog(getFrame(), true, bmsProfile);
        dialog.setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
    }

    @Action
    public void helpContents() {
        helpBroker.setDisplayed(true);
    }

    /**
     * Asks the update server for the latest versions and offers the utility's and, when
     * connected, the device firmware's update.
     */
    @Action
    public void checkForUpdates() throws Exception {
        // The URL comes from the resource map; a malformed one throws out of this action.
        final VersionChecker checker = new VersionChecker(new URL(resourceMap.getString("versionCheck.url")));
        checker.setNotifyCurrent(true);
        // Runs on the Swing thread when the checker reports; the firmware offer is added only
        // while a device with a usable code is connected.
        checker.addVersionEventListener(e -> SwingUtilities.invokeLater(() -> {
            checker.notifyLatestVersion(resourceMap.getString("versionCheck.utilityName"), resourceMap.getString("Application.version"));
            String firmware = firmwareVersion();
            if (firmware != null) {
                checker.notifyLatestFirmware(resourceMap.getString("versionCheck.firmwareName"), firmware);
            }
        }));
        // The checker runs on its own thread so the network exchange does not block the window.
        new Thread(checker).start();
    }

    /** The connected device's firmware as the version list spells it (code 030601, RC 2: 3.6.1.2), or null. */
    private String firmwareVersion() {
        // Codes shorter than six characters give no firmware version, so no firmware update is
        // offered.
        if (connection == null || connection.getBmsCode().length() < 6) {
            return null;
        }
        String code = connection.getBmsCode();
        // Each two-digit pair is parsed as an int, which drops leading zeros: "030601" gives 3.6.1
        // before the RC number.
        return Integer.parseInt(code.substring(0, 2)) + "." + Integer.parseInt(code.substring(2, 4)) + "."
                + Integer.parseInt(code.substring(4, 6)) + "." + connection.getRcVersion();
    }

    private javax.swing.JMenuItem menuItem(String action) {
        javax.swing.JMenuItem item = new javax.swing.JMenuItem();
        // The action is looked up by name in the framework's action map built for this class and
        // instance, which holds the @Action methods above.
        item.setAction(getContext().getActionMap(BmsView.class, this).get(action));
        item.setName(action + "MenuItem");
        return item;
    }

    private javax.swing.JMenu menu(String name, String... actions) {
        javax.swing.JMenu menu = new javax.swing.JMenu();
        menu.setText(resourceMap.getString(name + ".text"));
        menu.setName(name);
        for (String action : actions) {
            // A null entry in the list becomes a separator.
            if (action == null) {
                menu.addSeparator();
            } else {
                menu.add(menuItem(action));
            }
        }
        return menu;
    }

    private void initComponents() {
        mainTabbedPane = new javax.swing.JTabbedPane();
        // Two columns, rows added as charts fill them: seven charts take four rows.
        profilePanel = new javax.swing.JPanel(new java.awt.GridLayout(0, 2));
        statusMessageLabel = new javax.swing.JLabel();
        javax.swing.JPanel mainPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();

        // Charts are created on the starting profile; the constructor later hands the same profile
        // to setBmsProfile.
        cellChart = new ProfileCellChart(bmsProfile);
        chargeLimitsChart = new ProfileChargeLimitsChart(bmsProfile);
        dischargeLimitsChart = new ProfileDischargeLimitsChart(bmsProfile);
        driftChart = new ProfileDriftChart(bmsProfile);
        polarizationChart = new ProfilePolarizationChart(bmsProfile);
        temperatureChart = new ProfileTemperatureChart(bmsProfile);
        thermalChart = new ProfileThermalChart(bmsProfile);
        profilePanel.setName("profilePanel");
        profilePanel.add(cellChart.getChartPanel());
        profilePanel.add(chargeLimitsChart.getChartPanel());
        profilePanel.add(dischargeLimitsChart.getChartPanel());
        profilePanel.add(driftChart.getChartPanel());
        profilePanel.add(polarizationChart.getChartPanel());
        profilePanel.add(temperatureChart.getChartPanel());
        profilePanel.add(thermalChart.getChartPanel());

        liveCellPanel = new LiveCellPanel(scannerHandler);
        liveCellPanel.setMainTabPane(mainTabbedPane);
        liveDtcPanel = new LiveDtcPanel(scannerHandler);
        liveDtcPanel.setDtcSubcodeParser(dtcSubcodeParser);
        liveDtcPanel.setHelpsetListener(helpListener);
        eventPanel = new EventPanel(scannerHandler);
        // The table reads straight from canbusEntries, which the CAN receive listener updates.
        javax.swing.JTable canbusTable = new javax.swing.JTable(canbusEntries);
        canbusTable.setName("canbusTable");
        canbusTable.setDefaultRenderer(Object.class, new CustomTableCellRenderer());
        canbusTable.setDefaultRenderer(String.class, new CustomTableCellRenderer());
        // A changed byte is shown marked until the next second's markEntries() clears the marks
        new javax.swing.Timer(1000, e -> canbusEntries.markEntries()).start();

        mainTabbedPane.setName("mainTabbedPane");
        mainTabbedPane.addTab(resourceMap.getString("liveCellPanel.TabConstraints.tabTitle"), liveCellPanel);
        mainTabbedPane.addTab(resourceMap.getString("liveDtcPanel.TabConstraints.tabTitle"), liveDtcPanel);
        mainTabbedPane.addTab(resourceMap.getString("eventPanel.TabConstraints.tabTitle"), eventPanel);
        canbusScrollPane = new javax.swing.JScrollPane(canbusTable);
        mainTabbedPane.addTab(resourceMap.getString("canbusPanel.TabConstraints.tabTitle"), canbusScrollPane);
        // tabChanged compares the selected component with canbusScrollPane, so that field must be
        // set before the listener can fire.
        mainTabbedPane.addChangeListener(e -> tabChanged());
        mainTabbedPane.addTab(resourceMap.getString("profilePanel.TabConstraints.tabTitle"), new javax.swing.JScrollPane(profilePanel));

        statusMessageLabel.setName("statusMessageLabel");
        statusMessageLabel.setText(resourceMap.getString("status.disconnected"));
        statusMessageLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 6, 2, 6));
        mainPanel.setName("mainPanel");
        // Sets the window's starting size of 1000 by 700 pixels.
        mainPanel.setPreferredSize(new java.awt.Dimension(1000, 700));
        mainPanel.add(mainTabbedPane, java.awt.BorderLayout.CENTER);
        mainPanel.add(statusMessageLabel, java.awt.BorderLayout.SOUTH);

        menuBar.setName("menuBar");
        javax.swing.JMenu fileMenu = menu("fileMenu", "newProfile", "openProfile", "saveProfileAs", null);
        // The quit action is added after the separator, below the profile items.
        fileMenu.add(menuItem("quit"));
        menuBar.add(fileMenu);
        menuBar.add(menu("bmsMenu", "connect", "disconnect", null, "sendProfile", "readProfile"));
        menuBar.add(menu("profileMenu", "batteryWizard", "cellPopulation", "customFlags", "customMessages"));
        menuBar.add(menu("toolsMenu", "activeCommands", "setNickname", "setPassword", "clearLearnedSoc", "clearContactorCount",
                "calibrateShunt", null, "nvramLog", "backupHistoricalData", "restoreHistoricalData", "restoreHistogramData", null,
                "activeChips", "populatedCells"));
        menuBar.add(menu("helpMenu", "helpContents", "checkForUpdates"));

        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /**
     * Assigned only in initComponents and read by the tab and status code above.
     */
    private javax.swing.JTabbedPane mainTabbedPane;
    private javax.swing.JPanel profilePanel;
    private LiveCellPanel liveCellPanel;
    private LiveDtcPanel liveDtcPanel;
    private EventPanel eventPanel;
    private javax.swing.JScrollPane canbusScrollPane;
    private javax.swing.JLabel statusMessageLabel;
}
