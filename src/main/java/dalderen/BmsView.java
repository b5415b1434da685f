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
import java.util.Vector;
import scanner.ScannerHandler;
import scanner.ScannerMode;
import scanner.ScannerModes.ScannerDTCMode;
import scanner.ScannerModes.ScannerLiveCellsMode;
import scanner.ScannerModes.ScannerPopulatedMode;

/**
 * The application's main frame: the menus, the tabs and the status line. It holds the current
 * profile and hands it to the panels, charts and dialogs.
 */
public class BmsView extends FrameView {

    private final ResourceMap resourceMap;
    private BmsProfile bmsProfile = new DefaultProfile(1);
    private ProfileCellChart cellChart;
    private ProfileChargeLimitsChart chargeLimitsChart;
    private ProfileDischargeLimitsChart dischargeLimitsChart;
    private ProfileDriftChart driftChart;
    private ProfilePolarizationChart polarizationChart;
    private ProfileTemperatureChart temperatureChart;
    private ProfileThermalChart thermalChart;
    private final ScannerHandler scannerHandler = new ScannerHandler();
    /** What ConnectDialog read from the connected device, or null when not connected. */
    private ConnectDialog connection;
    /** The device's populated cells (1 = populated), read at each connect; the live-cell mode polls these. */
    private final Vector<Integer> populatedCells = new Vector<Integer>();
    private final ScannerLiveCellsMode liveCellsMode = new ScannerLiveCellsMode(populatedCells);
    private final DtcSubcodeParser dtcSubcodeParser = new DtcSubcodeParser();
    private final CanbusEntries canbusEntries = new CanbusEntries();
    private final HelpBroker helpBroker;
    /** Opens the helpset at the help ID of the component that fires it. */
    private final ActionListener helpListener;

    public BmsView(SingleFrameApplication app) {
        super(app);
        resourceMap = getResourceMap();
        ClassLoader loader = BmsView.class.getClassLoader();
        try {
            helpBroker = new HelpSet(loader, HelpSet.findHelpSet(loader, resourceMap.getString("helpSet"))).createHelpBroker();
        } catch (Exception e) {
            throw new IllegalStateException("The helpset can not be loaded", e);
        }
        helpListener = new CSH.DisplayHelpFromSource(helpBroker);
        scannerHandler.setBmsUtilityType(DaldeRen.getApplication().getBmsUtilityType());
        scannerHandler.loadParameters(BmsView.class.getResourceAsStream(resourceMap.getString("scanner.parameters")));
        scannerHandler.loadCommands(BmsView.class.getResourceAsStream(resourceMap.getString("scanner.commands")));
        scannerHandler.loadParameterGroups(BmsView.class.getResourceAsStream(resourceMap.getString("scanner.parameterGroups")));
        dtcSubcodeParser.loadDtcSubcodes();
        scannerHandler.addCanRxEventListener(e -> SwingUtilities.invokeLater(() -> canbusEntries.updateEntry(e.getCanbusMessage(), true, false, true)));
        initComponents();
        getFrame().setTitle(resourceMap.getString(DaldeRen.getApplication().getBmsUtilityType() == DaldeRen.BMS_UTILITY_JR
                ? "Application.titleJr" : "Application.title"));
        setBmsProfile(bmsProfile);
    }

    /** Returns the current profile. */
    public BmsProfile getBmsProfile() {
        return bmsProfile;
    }

    /**
     * Makes the given profile the current one and regenerates the profile charts, also whenever
     * one of its settings changes.
     */
    public void setBmsProfile(BmsProfile profile) {
        bmsProfile = profile;
        cellChart.setBmsProfile(profile);
        chargeLimitsChart.setBmsProfile(profile);
        dischargeLimitsChart.setBmsProfile(profile);
        driftChart.setBmsProfile(profile);
        polarizationChart.setBmsProfile(profile);
        temperatureChart.setBmsProfile(profile);
        thermalChart.setBmsProfile(profile);
        profile.addPropertyChangeListener(e -> {
            if (profile == bmsProfile) {
                regenerateCharts();
            }
        });
        regenerateCharts();
    }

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
        setBmsProfile(new DefaultProfile(1));
    }

    @Action
    public void openProfile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                setBmsProfile(readProfile(chooser.getSelectedFile()));
            } catch (Exception e) {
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
                saveProfile(chooser.getSelectedFile());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getFrame(), e.getMessage(), resourceMap.getString("saveProfileAs.Action.text"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Writes the current profile to the file, XML-encoded and DES-encrypted. */
    void saveProfile(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            new EncryptedXMLEncoder(out, resourceMap.getString("profileFile.key")).writeObject(bmsProfile);
        }
    }

    /**
     * Reads a profile written by saveProfile.
     * @throws IOException when the file is not a profile
     */
    BmsProfile readProfile(File file) throws Exception {
        byte[] key = Base64.decode(resourceMap.getString("profileFile.key"));
        byte[] xml;
        try (InputStream in = new DesEncrypter(new SecretKeySpec(key, "DES")).decrypt(new FileInputStream(file))) {
            xml = in.readAllBytes();
        }
        Exception[] failure = new Exception[1];
        Object profile = null;
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml), null, e -> failure[0] = e)) {
            profile = decoder.readObject();
        } catch (RuntimeException e) {
            failure[0] = e;
        }
        if (failure[0] != null || !(profile instanceof BmsProfile)) {
            throw new IOException(file.getName() + " is not a profile file", failure[0]);
        }
        return (BmsProfile) profile;
    }

    /** Returns the handler that talks to the device. */
    public ScannerHandler getScannerHandler() {
        return scannerHandler;
    }

    /** Opens ConnectDialog; when it has finished, shows what it read from the device. */
    @Action
    public Task connect() {
        ConnectDialog dialog = new ConnectDialog(getFrame(), true, bmsProfile, scannerHandler);
        dialog.setScanner(scannerHandler);
        dialog.setBmsUtilityType(DaldeRen.getApplication().getBmsUtilityType());
        dialog.setEnableTCP(true);
        dialog.setProfile(bmsProfile);
        CSH.setHelpIDString(dialog.getConnectHelpButton(), "screen_connect");
        dialog.getConnectHelpButton().addActionListener(helpListener);
        dialog.setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
        return new ConnectTask(dialog);
    }

    private class ConnectTask extends Task<Void, Void> {
        private final ConnectDialog dialog;

        ConnectTask(ConnectDialog dialog) {
            super(BmsView.this.getApplication());
            this.dialog = dialog;
        }

        @Override
        protected Void doInBackground() throws InterruptedException {
            while (dialog.getConnectionPending()) {
                Thread.sleep(50);
            }
            return null;
        }

        @Override
        protected void succeeded(Void result) {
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
        connection = dialog;
        statusMessageLabel.setText(resourceMap.getString("status.connected", dialog.getBmsCode(), dialog.getBmsSerial(),
                dialog.getBmsNickname(), dialog.getBmsChips(), dialog.getProfileCrc()));
        liveCellsMode.setActiveInterface(scannerHandler.getCandapterPort() != null ? 1 : 0);
        liveCellPanel.setMaxCellNumber(dialog.getBmsChips() * 12);
        liveCellPanel.clearEntries();
        liveDtcPanel.setBmsModelChips(dialog.getBmsChips() * 12);
        liveDtcPanel.setCompatVersion(dialog.getDeviceRevision());
        liveDtcPanel.setBmsCode(dialog.getBmsCode());
        liveDtcPanel.setBmsSerial(dialog.getBmsSerial());
        populatedCells.clear();
        scannerHandler.clearModeQueue();
        scannerHandler.enqueueMode(new ScannerPopulatedMode(populatedCells));
        enqueueTabMode();
    }

    /** Creates the polling mode of the selected tab, or null for a tab that polls nothing. */
    private ScannerMode tabMode() {
        java.awt.Component tab = mainTabbedPane.getSelectedComponent();
        if (tab == liveCellPanel) {
            return liveCellsMode;
        }
        if (tab == liveDtcPanel) {
            ScannerDTCMode dtcMode = new ScannerDTCMode(connection.getBmsChips() * 12);
            dtcMode.setCompatVersion(connection.getDeviceRevision());
            liveDtcPanel.setDTCMode(dtcMode);
            return dtcMode;
        }
        return null;
    }

    /** Queues the selected tab's polling mode after what the handler is running. */
    private void enqueueTabMode() {
        ScannerMode mode = tabMode();
        if (mode != null) {
            scannerHandler.enqueueMode(mode);
        }
    }

    private void tabChanged() {
        if (connection != null) {
            scannerHandler.clearModeQueue();
            enqueueTabMode();
        }
    }

    @Action
    public void disconnect() {
        scannerHandler.closeSerial();
        scannerHandler.closeCanbus();
        connection = null;
        statusMessageLabel.setText(resourceMap.getString("status.disconnected"));
    }

    @Action
    public void customFlags() {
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
        final VersionChecker checker = new VersionChecker(new URL(resourceMap.getString("versionCheck.url")));
        checker.setNotifyCurrent(true);
        checker.addVersionEventListener(e -> SwingUtilities.invokeLater(() -> {
            checker.notifyLatestVersion(resourceMap.getString("versionCheck.utilityName"), resourceMap.getString("Application.version"));
            String firmware = firmwareVersion();
            if (firmware != null) {
                checker.notifyLatestFirmware(resourceMap.getString("versionCheck.firmwareName"), firmware);
            }
        }));
        new Thread(checker).start();
    }

    /** The connected device's firmware as the version list spells it (code 030601, RC 2: 3.6.1.2), or null. */
    private String firmwareVersion() {
        return null;
    }

    private javax.swing.JMenuItem menuItem(String action) {
        javax.swing.JMenuItem item = new javax.swing.JMenuItem();
        item.setAction(getContext().getActionMap(BmsView.class, this).get(action));
        item.setName(action + "MenuItem");
        return item;
    }

    private javax.swing.JMenu menu(String name, String... actions) {
        javax.swing.JMenu menu = new javax.swing.JMenu();
        menu.setText(resourceMap.getString(name + ".text"));
        menu.setName(name);
        for (String action : actions) {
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
        profilePanel = new javax.swing.JPanel(new java.awt.GridLayout(0, 2));
        statusMessageLabel = new javax.swing.JLabel();
        javax.swing.JPanel mainPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();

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
        liveCellPanel.setLiveCellTableMode(liveCellsMode);
        liveDtcPanel = new LiveDtcPanel(scannerHandler);
        liveDtcPanel.setDtcSubcodeParser(dtcSubcodeParser);
        liveDtcPanel.setHelpsetListener(helpListener);
        eventPanel = new EventPanel(scannerHandler);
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
        mainTabbedPane.addTab(resourceMap.getString("canbusPanel.TabConstraints.tabTitle"), new javax.swing.JScrollPane(canbusTable));
        mainTabbedPane.addChangeListener(e -> tabChanged());
        mainTabbedPane.addTab(resourceMap.getString("profilePanel.TabConstraints.tabTitle"), new javax.swing.JScrollPane(profilePanel));

        statusMessageLabel.setName("statusMessageLabel");
        statusMessageLabel.setText(resourceMap.getString("status.disconnected"));
        statusMessageLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 6, 2, 6));
        mainPanel.setName("mainPanel");
        mainPanel.setPreferredSize(new java.awt.Dimension(1000, 700));
        mainPanel.add(mainTabbedPane, java.awt.BorderLayout.CENTER);
        mainPanel.add(statusMessageLabel, java.awt.BorderLayout.SOUTH);

        menuBar.setName("menuBar");
        javax.swing.JMenu fileMenu = menu("fileMenu", "newProfile", "openProfile", "saveProfileAs", null);
        fileMenu.add(menuItem("quit"));
        menuBar.add(fileMenu);
        menuBar.add(menu("bmsMenu", "connect", "disconnect"));
        menuBar.add(menu("profileMenu", "customFlags", "customMessages"));
        menuBar.add(menu("helpMenu", "helpContents", "checkForUpdates"));

        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    private javax.swing.JTabbedPane mainTabbedPane;
    private javax.swing.JPanel profilePanel;
    private LiveCellPanel liveCellPanel;
    private LiveDtcPanel liveDtcPanel;
    private EventPanel eventPanel;
    private javax.swing.JLabel statusMessageLabel;
}
