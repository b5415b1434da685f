/*
 * Builds a JFreeChart histogram titled "Time Versus" plus a legend, with bin layouts chosen by
 * chartType. The constructor fills a SimpleHistogramDataset with preset bins for that type,
 * creates and styles the chart over it, and wraps it in a ChartPanel. updateDataset later clears
 * that same dataset and builds one bin per key of a value-to-count map, so the chart and panel
 * from the getters show what the last update put in.
 */
package dalderen;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;

/**
 *  Creates a histogram chart for graphical visualization of data
 */
public class HistogramChart {
    private JFreeChart tempChart;
    private ChartPanel chartPanel;
    private SimpleHistogramDataset dataset;
    /**
     * Default 0 is CHART_TYPE_TEMP. Any value other than the three constants gets no preset bins
     * and the narrow bin layout in updateDataset.
     */
    private int chartType = 0;
    public static final int CHART_TYPE_TEMP = 0;
    public static final int CHART_TYPE_SOC = 1;
    public static final int CHART_TYPE_AMPS = 2;

    /**
     * The first call discards every preset bin from the constructor. Keys are then walked in
     * ascending order, and each key gets one bin counted from its map value.
     */
    public void updateDataset(HashMap<Double, Integer> hashMap){
        dataset.clearObservations();
        dataset.removeAllBins();
        // -999 marks that no previous key has been seen yet
        double prevKey = -999;

        SortedSet<Double> keys = new TreeSet<Double>(hashMap.keySet());
        for (Double key : keys) {
            int value = hashMap.get(key);
            //Set the bins by taking the new value and considering the limits
            // to be plus or minus 2.45
            SimpleHistogramBin bin = null;
            
            // For the first key this gives the narrow-layout bin [key - 0.01, key + 0.01].
            if (prevKey == -999)
                prevKey = key - 0.01;

            // Bins are 4.9 wide, so keys 5 apart do not overlap. At the ends 0 and 100 the bin is
            // halved to stay in range: key 50 gives [47.55, 52.45] and key 100 gives [97.55, 100].
            if (chartType == CHART_TYPE_SOC){
                if (key == 0){
                    bin = new SimpleHistogramBin(key, key + 2.45, true, true);
                }else if (key == 100){
                    bin = new SimpleHistogramBin(key - 2.45, key, true, true);
                }else
                    bin = new SimpleHistogramBin(key - 2.45, key + 2.45, true, true);

            }else if(chartType == CHART_TYPE_TEMP){
                // Same halving at the ends -40 and 85, so key 85 gives [82.55, 85].
                if (key == -40){
                    bin = new SimpleHistogramBin(key, key + 2.45, true, true);
                }else if (key == 85){
                    bin = new SimpleHistogramBin(key - 2.45, key, true, true);
                }else
                    bin = new SimpleHistogramBin(key - 2.45, key + 2.45, true, true);

            }else{
                // Keys a hundredth apart leave no room from prevKey up to key + 0.01
                bin = new SimpleHistogramBin(prevKey < key + 0.01 ? prevKey : key + 0.005, key + 0.01, true, true);
            }
            // Starts the next narrow bin 0.01 above this bin's top. Keys 0.5 then 0.6 give [0.49,
            // 0.51] then [0.52, 0.61], so each bin reaches back to its neighbour without touching
            // it. SOC and temperature bins ignore prevKey.
            prevKey = key + 0.02;

            // Integer division: a value of 150 gives 2 and any value below 60 gives 0; the range
            // axis is labelled Minutes.
            bin.setItemCount(value / 60);
            dataset.addBin(bin);
        }

        //Make sure that bin size adjustments are turned off so data isn't skewed
        dataset.setAdjustForBinSize(false);
    }

    /**
     * chartType is stored for updateDataset and picks the preset bins; axisLegend names the series
     * and completes the title.
     */
    public HistogramChart(String axisLegend, int chartType){
        this.chartType = chartType;
        dataset = new SimpleHistogramDataset(axisLegend);

        if (chartType == CHART_TYPE_SOC){
            //Add SoC bins with 5 percent steps
            for (int k=0; k< 22; k++){
                // Bins are [5k, 5k + 5) for k 0 to 20, so a value of 100 lands in [100, 105). Only
                // the last bin, [105, 110], also includes its upper bound.
                if (k==21)
                    dataset.addBin(new SimpleHistogramBin(k * 5, (k * 5) + 5, true, true));
                else
                    dataset.addBin(new SimpleHistogramBin(k * 5, (k * 5) + 5, true, false));
            }

        }else if(chartType == CHART_TYPE_TEMP){
            //Add a temperature with 5 degree steps from -40 to 85
            for (int k=0; k< 25; k++){
                // k 0 to 24 gives lower bounds -40 to 80. The last bin, [80, 85], is closed so
                // that 85 is counted, while the others exclude their upper bound.
                int binValue = (k * 5) - 40;
                if (k==24)
                    dataset.addBin(new SimpleHistogramBin(binValue, binValue + 5, true, true));
                else
                    dataset.addBin(new SimpleHistogramBin(binValue, binValue + 5, true, false));
            }

        }else if(chartType == CHART_TYPE_AMPS){
                // These are 0.2-wide bins centred on each half-amp step from -10.5 to -1 and from
                // 1 to 10.5, tenth-wide bins in between, and a bin for zero. A value in a gap,
                // such as -10.3, falls in no bin.
                dataset.addBin(new SimpleHistogramBin(-10.6, -10.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-10.1, -9.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-9.6, -9.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-9.1, -8.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-8.6, -8.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-8.1, -7.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-7.6, -7.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-7.1, -6.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-6.6, -6.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-6.1, -5.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-5.6, -5.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-5.1, -4.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-4.6, -4.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-4.1, -3.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-3.6, -3.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-3.1, -2.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-2.6, -2.4, true, true));
                dataset.addBin(new SimpleHistogramBin(-2.1, -1.9, true, true));
                dataset.addBin(new SimpleHistogramBin(-1.6, -1.4, true, true));
                // Excluding -0.9 here and including it in the next bin keeps the shared edge in
                // one bin only; the edges at 0 and 0.9 are split the same way.
                dataset.addBin(new SimpleHistogramBin(-1.1, -0.9, true, false));
                dataset.addBin(new SimpleHistogramBin(-0.9, -0.81, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.8, -0.71, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.7, -0.61, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.6, -0.51, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.5, -0.41, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.4, -0.31, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.3, -0.21, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.2, -0.11, true, true));
                dataset.addBin(new SimpleHistogramBin(-0.1, 0, true, false));
                //narrow bin for zero current
                dataset.addBin(new SimpleHistogramBin(0, 0.01, true, false));
                dataset.addBin(new SimpleHistogramBin(0.02, 0.1, true, true));
                dataset.addBin(new SimpleHistogramBin(0.11, 0.2, true, true));
                dataset.addBin(new SimpleHistogramBin(0.21, 0.3, true, true));
                dataset.addBin(new SimpleHistogramBin(0.31, 0.4, true, true));
                dataset.addBin(new SimpleHistogramBin(0.41, 0.5, true, true));
                dataset.addBin(new SimpleHistogramBin(0.51, 0.6, true, true));
                dataset.addBin(new SimpleHistogramBin(0.61, 0.7, true, true));
                dataset.addBin(new SimpleHistogramBin(0.71, 0.8, true, true));
                dataset.addBin(new SimpleHistogramBin(0.81, 0.9, true, true));
                dataset.addBin(new SimpleHistogramBin(0.9, 1.1, false, true));
                dataset.addBin(new SimpleHistogramBin(1.4, 1.6, true, true));
                dataset.addBin(new SimpleHistogramBin(1.9, 2.1, true, true));
                dataset.addBin(new SimpleHistogramBin(2.4, 2.6, true, true));
                dataset.addBin(new SimpleHistogramBin(2.9, 3.1, true, true));
                dataset.addBin(new SimpleHistogramBin(3.4, 3.6, true, true));
                dataset.addBin(new SimpleHistogramBin(3.9, 4.1, true, true));
                dataset.addBin(new SimpleHistogramBin(4.4, 4.6, true, true));
                dataset.addBin(new SimpleHistogramBin(4.9, 5.1, true, true));
                dataset.addBin(new SimpleHistogramBin(5.4, 5.6, true, true));
                dataset.addBin(new SimpleHistogramBin(5.9, 6.1, true, true));
                dataset.addBin(new SimpleHistogramBin(6.4, 6.6, true, true));
                dataset.addBin(new SimpleHistogramBin(6.9, 7.1, true, true));
                dataset.addBin(new SimpleHistogramBin(7.4, 7.6, true, true));
                dataset.addBin(new SimpleHistogramBin(7.9, 8.1, true, true));
                dataset.addBin(new SimpleHistogramBin(8.4, 8.6, true, true));
                dataset.addBin(new SimpleHistogramBin(8.9, 9.1, true, true));
                dataset.addBin(new SimpleHistogramBin(9.4, 9.6, true, true));
                dataset.addBin(new SimpleHistogramBin(9.9, 10.1, true, true));
                dataset.addBin(new SimpleHistogramBin(10.4, 10.6, true, true));

        }

        // No domain label and "Minutes" on the range axis. The chart plots this dataset object
        // itself, so later updates to it reach the chart.
        JFreeChart chart = ChartFactory.createHistogram(
                "Time Versus " + axisLegend,
                null,
                "Minutes",
                dataset,
                PlotOrientation.VERTICAL, // Plot orientation: VERTICAL or HORIZONTAL
                true ,  // include legend
                true,   // tooltips
                false   // URLs
                );


        // Replaced below by the ChartPanel's background once the panel exists.
        chart.setBackgroundPaint(new Color(236,233,216));
        // The casts rely on createHistogram building an XYPlot with a NumberAxis range axis and an
        // XYBarRenderer.
        XYPlot  plot = (XYPlot) chart.getPlot();
        plot.setForegroundAlpha(0.85f);
        plot.setBackgroundPaint(new Color(75, 75, 75));

        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        // Bin counts are whole numbers, so only integer ticks are shown.
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        // Flat bars in place of JFreeChart's default gradient painter.
        renderer.setBarPainter(new StandardXYBarPainter());
        renderer.setShadowVisible(false);
        
        tempChart = chart;
        chartPanel = new ChartPanel(tempChart);

        //Set the background color to match the panel
        chart.setBackgroundPaint(chartPanel.getBackground());
        chartPanel.setPreferredSize(new Dimension(540, 484));
    }

    /**
     * Returns the same panel on every call; it displays tempChart.
     */
    public ChartPanel getChartPanel(){
        return chartPanel;
    }

    public JFreeChart getChart(){
        return tempChart;
    }

}
