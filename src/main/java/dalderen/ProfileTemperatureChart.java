/*
 * Plots a battery profile's temperature compensation tables against pack temperature as two
 * stacked charts sharing one temperature axis. The constructor builds the series, datasets,
 * renderers, subplots and Swing panel once. generateCoordinates then refills the four series from
 * the current profile, and the chart redraws from them. The upper subplot holds the voltage and
 * state-of-charge compensation curves, and the lower one holds the nominal and fault cell
 * resistances. setBmsProfile only swaps the source, so generateCoordinates must run afterwards for
 * the plot to change.
 */
package dalderen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYDrawableAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class ProfileTemperatureChart {

    private JFreeChart tempChart;
    private ChartPanel chartPanel;
    private XYSeries[] tempSeries;
    private XYSeries series;
    private XYSeries series2;
    private XYSeries series3;
    private XYSeries series4;
    private XYSeriesCollection dataset;
    private XYSeriesCollection dataset2;
    private XYSplineRenderer chartRenderer;
    private JSpinner[] offsetBoxes;
    private JCheckBox[] checkBoxes;
    private double[] temperatureArray;
    private double targetVoltage = 0.0;
    private double minVoltage = 0.0;
    private double maxVoltage = 0.0;
    private int graphType = 0;
    private NumberAxis rangeAxis;


    public final int TEMPERATURE_ELEMENTS = 25;
    public final double spinnerMinValue = -10.0;
    public final double spinnerMaxValue = 10.0;
    public final double spinnerInitValue = 0.0;
    public final double spinnerStepValue = 1.0;
    public final int spinnerDecimalDigits = 0;
    private CombinedDomainXYPlot plot;
    private BmsProfile bmsProfile;

    public void setBmsProfile(BmsProfile bmsProfile) {
        this.bmsProfile = bmsProfile;
    }

    public BmsProfile getBmsProfile() {
        return bmsProfile;
    }

    /**
     * The profile may be null here: the chart is still built, and generateCoordinates leaves it
     * empty until a profile is set.
     */
    public ProfileTemperatureChart(BmsProfile bmsProfile){
        int start = 1;
        int stop = 10;
        int offset = 0;

        this.bmsProfile = bmsProfile;

        // datasets and series
        dataset = new XYSeriesCollection();
        // Compensation values go to the upper subplot and resistances to the lower one. The order
        // in which series are added fixes their index, which the colour and stroke settings below
        // depend on.
        dataset2 = new XYSeriesCollection();
        series = new XYSeries("Temperature Cell Compensation [V]");
        series2 = new XYSeries("Nominal Cell Resistance [mOhm]");
        series3 = new XYSeries("State of Charge Compensation [%]");
        series4 = new XYSeries("Fault Cell Resistance [mOhm]");
        dataset.addSeries(series);
        dataset2.addSeries(series2);
        dataset2.addSeries(series4);
        // Added after the voltage series, so SOC compensation is index 1 in dataset and takes
        // renderer1's second colour.
        dataset.addSeries(series3);

        NumberAxis xAxis = new NumberAxis("Pack Temperature [C]");
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setTickLabelsVisible(true);
        NumberAxis yAxis = new NumberAxis("Voltage / SOC Compensation");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setTickLabelsVisible(true);

        XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
        // renderer line, shape and tooltip generator
        StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator();
        renderer1.setToolTipGenerator(generator);

        XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
        // renderer line, shape and tooltip generator
        StandardXYToolTipGenerator generator2 = new StandardXYToolTipGenerator();
        renderer2.setToolTipGenerator(generator2);

        ValueAxis axis2 = new NumberAxis("Internal Resistance [mOhm]");
        // Both subplots receive the same temperature axis, and the combined plot below owns it, so
        // the two charts line up over one shared temperature range.
        XYPlot subplot1 = new XYPlot(dataset, xAxis, yAxis, renderer1);
        XYPlot subplot2 = new XYPlot(dataset2, xAxis, axis2, renderer2);

        // parent plot...
        plot = new CombinedDomainXYPlot(xAxis);
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);

        /* renderer settings
         */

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

        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        // Voltage compensation draws red and SOC compensation green. On the lower subplot, nominal
        // resistance draws blue and fault resistance yellow.
        renderer1.setSeriesPaint(0, Color.red);
        renderer1.setSeriesPaint(1, Color.green);

        renderer2.setSeriesPaint(0, Color.blue);
        renderer2.setSeriesPaint(1, Color.yellow);
        // Only the first series of each subplot is patterned. Nominal resistance uses dashes of 6
        // on and 6 off, and voltage compensation uses short marks of 2 on and 6 off.
        renderer2.setSeriesStroke(0, new BasicStroke(2,BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1f, new float[] { 6f, 6f },0f));
        renderer1.setSeriesStroke(0, new BasicStroke(2,BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1f, new float[] { 2f, 6f },0f));

        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        plot.add(subplot1);
        // Subplots stack top to bottom in the order added, so the compensation chart sits above
        // the resistance chart.
        plot.add(subplot2);

        rangeAxis = (NumberAxis) plot.getRangeAxis();
        JFreeChart chart = new JFreeChart(
                "Temperature Compensation Table",
                JFreeChart.DEFAULT_TITLE_FONT,
                plot, true);
        chart.getLegend().setBackgroundPaint(new Color(50, 50, 50));
        chart.getLegend().setItemPaint(new Color(255, 255, 255));
        chart.setBackgroundPaint(new Color(236,233,216));
        subplot1.setBackgroundPaint(new Color(50, 50, 50));
        subplot1.setDomainGridlinesVisible(true);
        subplot1.setRangeGridlinesVisible(true);
        subplot2.setBackgroundPaint(new Color(50, 50, 50));
        subplot2.setDomainGridlinesVisible(true);
        subplot2.setRangeGridlinesVisible(true);

        tempChart = chart;
        chartPanel = new ChartPanel(tempChart);
        // Replaces the colour set a few lines above, so the chart background matches the Swing
        // panel that holds it.
        chart.setBackgroundPaint(chartPanel.getBackground());
        chartPanel.setPreferredSize(new Dimension(540, 484));
    }

    /**
     * Marks (x, y) in data coordinates with an 11 by 11 drawn shape and a labelled arrow pointing
     * at it. Both go on the combined plot, which keeps them but, unlike its subplots, does not
     * draw them.
     */
    public void addAnnotation(double x, double y, String word){
        CircleDrawer cd = new CircleDrawer(Color.red,
                new BasicStroke(1.0f),null);
        XYAnnotation circle = new XYDrawableAnnotation(
                x, y, 11.0, 11.0, cd);
        plot.addAnnotation(circle);

        // The last argument is the arrow's angle in radians. The base radius of 35 keeps the label
        // clear of the point, and the tip radius of 10 stops the arrowhead outside the 11-wide
        // circle.
        XYPointerAnnotation pointer = new XYPointerAnnotation(word, x,
                y, 4.283989982167899);

        pointer.setBaseRadius(35.0);

        pointer.setTipRadius(10.0);

        pointer.setFont(new Font("SansSerif", Font.PLAIN, 9));

        pointer.setPaint(Color.WHITE);

        pointer.setArrowPaint(Color.WHITE);

        pointer.setTextAnchor(TextAnchor.HALF_ASCENT_RIGHT);
        plot.addAnnotation(pointer);
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    public JFreeChart getChart() {
        return tempChart;
    }

    /**
     * Rebuilds all four series from the profile, one point per 5-degree step from -40 (i = 0) to
     * 80 (i = 24) degrees. With no profile it returns and the old points remain. Each table must
     * hold at least 25 entries, or the loop throws partway and leaves the series half refilled.
     * Clearing first means each x is new, so addOrUpdate always adds.
     */
    public void generateCoordinates() {

        if (bmsProfile != null) {
            series.clear();
            series2.clear();
            series3.clear();
            series4.clear();

            for (int i = 0; i < TEMPERATURE_ELEMENTS; i++) {
                // Temperature entries are divided by 10000, so 125 plots 0.0125 V. Resistance
                // entries are divided by 100, so 250 plots 2.5 mOhm.
                series.addOrUpdate(i * 5 - 40, bmsProfile.getTemperatureTable()[i] / 10000.0);
                series2.addOrUpdate(i * 5 - 40, bmsProfile.getResistanceTable()[i] / 100.0);
                // Capacity entries are plotted as read, with no scaling, against the percent label
                // on their series.
                series3.addOrUpdate(i * 5 - 40, bmsProfile.getCapacityTable()[i]);
                series4.addOrUpdate(i * 5 - 40, bmsProfile.getFaultResistanceTable()[i] / 100.0);
            }
        }
    }
}
