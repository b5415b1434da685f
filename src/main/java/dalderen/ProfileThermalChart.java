/*
 * Draws a fan curve from a BmsProfile as a JFreeChart with two plots stacked on one
 * pack-temperature axis: fan speed steps on top and fan monitor voltage below. The constructor
 * builds the datasets, renderers, plots and ChartPanel once and leaves both series empty.
 * generateCoordinates then reads the current profile, refills both series and moves the two
 * max-speed markers on the speed plot. It must therefore run after construction, and again after
 * setBmsProfile or any change to the profile. The series and markers are fields, so each refill
 * reuses the same chart objects.
 */
package dalderen;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class ProfileThermalChart
{
    private JFreeChart tempChart;
    private ChartPanel chartPanel;
    private XYSeries[] tempSeries;
    private XYSeries series;
    private XYSeries series2;
    private XYSeriesCollection dataset;
    private XYSeriesCollection dataset2;
    private XYSplineRenderer chartRenderer;
    private JSpinner[] offsetBoxes;
    private JCheckBox[] checkBoxes;
    private double[] temperatureArray;
    private double targetVoltage = 0;
    private double minVoltage = 0;
    private double maxVoltage = 0;
    private int graphType = 0;
    private XYPlot subplot1;
    private XYPlot subplot2;
    private CombinedDomainXYPlot plot;
    private NumberAxis rangeAxis;

    public final int TEMPERATURE_ELEMENTS = 25;
    public final double spinnerMinValue = -10.0;
    public final double spinnerMaxValue = 10.0;
    public final double spinnerInitValue = 0.0;
    public final double spinnerStepValue = 1.0;
    public final int spinnerDecimalDigits = 0;
    /**
     * Created once and reused: setMarker moves these two objects on each refill rather than adding
     * new markers.
     */
    ValueMarker chargingMarker = new ValueMarker(0.0);
    ValueMarker readyMarker = new ValueMarker(0.0);
    private BmsProfile bmsProfile;

    /**
     * Only stores the profile; the chart keeps showing the old points until generateCoordinates
     * runs again.
     */
    public void setBmsProfile(BmsProfile bmsProfile)
    {
        this.bmsProfile = bmsProfile;
    }

    public BmsProfile getBmsProfile()
    {
        return bmsProfile;
    }

    public ProfileThermalChart(BmsProfile bmsProfile)
    {
        int start = 0x1, stop = 0xa, offset = 0x0;
        this.bmsProfile = bmsProfile;
        
        // Create the fan speed and monitor voltage datasets

        dataset = new XYSeriesCollection();
        dataset2 = new XYSeriesCollection();

        // The series names become the legend entries; both series stay empty until
        // generateCoordinates fills them.
        series = new XYSeries("Fan Speed [0-6]");
        series2 = new XYSeries("Fan Monitor Voltage [V]");

        dataset.addSeries(series);
        dataset2.addSeries(series2);

        NumberAxis xAxis = new NumberAxis("Pack Temperature [C]");
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setTickLabelsVisible(true);
        
        NumberAxis yAxis = new NumberAxis("Fan Speed [0-6]");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setTickLabelsVisible(true);

        XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
        StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator();
        renderer1.setToolTipGenerator(ttg);

        XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
        StandardXYToolTipGenerator ttg2 = new StandardXYToolTipGenerator();
        renderer2.setToolTipGenerator(ttg2);

        ValueAxis axis2 = new NumberAxis("Monitor Voltage [V]");
        subplot1 = new XYPlot(dataset, xAxis, yAxis, renderer1);
        // Both subplots take the same xAxis object, which the combined plot below also uses as its
        // domain axis, so the speed and voltage points line up by temperature.
        subplot2 = new XYPlot(dataset2, xAxis, axis2, renderer2);

        plot = new CombinedDomainXYPlot(xAxis);
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);

        renderer1.setDrawOutlines(true);
        renderer1.setUseFillPaint(true);
        renderer1.setBaseFillPaint(Color.white);
        renderer1.setBaseShapesVisible(true);

        plot.setRangeAxis(1, axis2);
        plot.setDataset(1, dataset2);
        plot.mapDatasetToRangeAxis(1, 1);
        renderer2.setDrawOutlines(true);
        renderer2.setUseFillPaint(true);
        renderer2.setBaseFillPaint(Color.white);
        renderer2.setBaseShapesVisible(true);

        // FORWARD renders datasets in index order 0, 1, and so on, so a higher-index dataset is
        // painted over a lower one.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        renderer1.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(0, Color.yellow);

        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        // The order of the add calls sets the stacking: the fan speed plot goes on top and the
        // monitor voltage plot below it.
        plot.add(subplot1);
        plot.add(subplot2);
        
        rangeAxis = (NumberAxis) plot.getRangeAxis();

        // Passing true creates the legend that the next two lines style; with false, getLegend
        // would return null there.
        JFreeChart chart = new JFreeChart("Fan Control & Monitor", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        chart.getLegend().setBackgroundPaint(new Color(50, 50, 50));
        chart.getLegend().setItemPaint(new Color(255, 255, 255));
        chart.setBackgroundPaint(new Color(236, 233, 216));
        subplot1.setBackgroundPaint(new Color(50, 50, 50));
        subplot1.setDomainGridlinesVisible(true);
        subplot1.setRangeGridlinesVisible(true);
        subplot2.setBackgroundPaint(new Color(50, 50, 50));
        subplot2.setDomainGridlinesVisible(true);
        subplot2.setRangeGridlinesVisible(true);

        tempChart = chart;
        chartPanel = new ChartPanel(tempChart);
        // Runs after the chart colour set above, so the panel's own background colour is the one
        // that stays.
        chart.setBackgroundPaint(chartPanel.getBackground());
        chartPanel.setPreferredSize(new java.awt.Dimension(540, 484));
    }

    public ChartPanel getChartPanel()
    {
        return chartPanel;
    } // end getChartPanel

    public JFreeChart getChart()
    {
        return tempChart;
    } // end getChart

    /**
     * Removes the marker before changing and re-adding it, so repeated refills keep one copy of
     * each marker instead of stacking duplicates. Markers go only on subplot1, so their values are
     * read against the fan speed axis.
     */
    public void setMarker(ValueMarker marker, double value, String name, Color color, RectangleAnchor anchor)
    {
        subplot1.removeRangeMarker(marker);
        marker.setValue(value);
        marker.setLabel(name);
        marker.setPaint(color);
        marker.setLabelPaint(color);
        marker.setLabelAnchor(anchor);
        marker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
        subplot1.addRangeMarker(marker);
    } // end setMarker

    public void generateCoordinates()
    {
        int monitorVoltage = 0, temperature = 0;
        double percent = 0;
        int maxSpeedCharging = bmsProfile.getFanMaxChargingSpeed();
        int maxSpeedReady = bmsProfile.getFanMaxReadySpeed();
        series.clear();
        series2.clear();
        subplot1.clearAnnotations();
        // When both limits are equal, a single green line is labelled for both, and the ready
        // marker moves to -1, below every fan speed the series plots (0 to 6).
        if (maxSpeedCharging == maxSpeedReady)
        {
            setMarker(chargingMarker, maxSpeedCharging, "Max Fan Speed", Color.green, RectangleAnchor.CENTER);
            setMarker(readyMarker, -1.0, "Max Fan Speed While Ready", Color.orange, RectangleAnchor.CENTER);
        } // end if
        else
        {
            setMarker(chargingMarker, maxSpeedCharging, "Max Fan Speed While Charging", Color.green, RectangleAnchor.CENTER);
            setMarker(readyMarker, maxSpeedReady, "Max Fan Speed While Ready", Color.orange, RectangleAnchor.CENTER);
        } // end else

        // Eight points: i runs from 0 to 7 and the speed is i capped at 6, so the speed series
        // reads 0,1,2,3,4,5,6,6, with the last two points one temperature step apart.
        for (int i = 0; i < 8; i++)
        {
            // The x coordinate is a temperature: minimum 20 and delta 5 give 20, 25 ... 55.
            temperature = bmsProfile.getMinimumFanTemperature() + (bmsProfile.getFanDeltaTemperature() * i);
            // Dividing by 6.2 keeps the fraction below 1: i=3 gives 0.484, and i=6 or 7 gives
            // 0.968.
            percent = ((i > 6) ? 6 : i) / 6.2;

            // Polarity 0 makes the voltage rise with speed; any other value makes it fall from the
            // maximum. With a maximum of 50 at i=3, polarity 0 gives (int)(50*0.484)=24 and other
            // polarities give 50-24=26.
            if (bmsProfile.getFanMonitorPolarity() == 0) // Monitor polarity 0
            {
                monitorVoltage = (int) (bmsProfile.getFanMonitorMaxVoltage() * percent);
            } // end if
            else
            {
                monitorVoltage = bmsProfile.getFanMonitorMaxVoltage() - (int) (bmsProfile.getFanMonitorMaxVoltage() * percent);
            } // end else

            // The first point is forced to 0 whatever the polarity, so an inverted curve still
            // starts at zero volts.
            if (i == 0)
            {
                monitorVoltage = 0;
            } // end if

            // addOrUpdate overwrites a point that has an existing x, so a temperature delta of 0
            // leaves one point per series holding the last i.
            series.addOrUpdate(temperature, (i > 6) ? 6 : i);
            // The stored voltage counts tenths of a volt; dividing by 10.00 turns 24 into 2.4 on
            // the volt axis.
            series2.addOrUpdate(temperature, (monitorVoltage / 10.00));
        } // end for
    } // end generateCoordinates

} // end ProfileThermalChart
