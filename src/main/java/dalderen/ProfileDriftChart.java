/*
 * Builds a JFreeChart chart of a BMS profile's cell open-circuit voltage against state of charge
 * and refills it from the profile on demand. The constructor creates one empty series with round
 * point shapes on a dark plot. generateCoordinates clears that series, moves the depleted and
 * charged SOC markers, and adds one point for each drift entry with a positive voltage. Both
 * markers are reused objects, so each refresh moves them rather than adding new ones.
 * getChartPanel supplies the Swing panel for display.
 */
package dalderen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Ellipse2D;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYDrawableAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class ProfileDriftChart
{
	
	private JFreeChart tempChart;
	private ChartPanel chartPanel;
	private XYSeries[] tempSeries;
	private XYSeries series;
	private XYSeriesCollection dataset;
	private XYSplineRenderer chartRenderer;
	private JSpinner[] offsetBoxes;
	private JCheckBox[] checkBoxes;
	private double[] temperatureArray;
	private double targetVoltage = 0;
	private double minVoltage = 0;
	private double maxVoltage = 0;
	private int graphType = 0;
	
	private NumberAxis rangeAxis;
	
	public final int TEMPERATURE_ELEMENTS = 25;
	public final double spinnerMinValue = -10;
	public final double spinnerMaxValue = 10;
	public final double spinnerInitValue = 0;
	public final double spinnerStepValue = 1;
	public final int spinnerDecimalDigits = 0;
	private XYPlot plot;
	private BmsProfile bmsProfile;
	private ValueMarker dischargedSoc = new ValueMarker(0);
  private ValueMarker chargedSoc = new ValueMarker(0);

	/**
	 * @param bmsProfile the bmsProfile to set
	 */
	public void setBmsProfile(BmsProfile bmsProfile) {
	  this.bmsProfile = bmsProfile;
	}

  /**
   * @return the bmsProfile
   */
  public BmsProfile getBmsProfile() {
    return bmsProfile;
  }

  public ProfileDriftChart(BmsProfile bmsProfile)
	{
		int start = 1;
		int stop = 10;
		int offset = 0;
		
		this.bmsProfile = bmsProfile;

		dataset = new XYSeriesCollection();
		series = new XYSeries("Cell Open Circuit Voltage");
		dataset.addSeries(series);

		NumberAxis xAxis = new NumberAxis("Battery State of Charge %");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setTickLabelsVisible(true);

		NumberAxis yAxis = new NumberAxis("Cell Openwire Voltage");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setTickLabelsVisible(true);
		
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		final StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator();
		renderer1.setToolTipGenerator(generator);
		// Crosshairs are enabled here so that clicking the chart shows the selected SOC and
		// voltage.
		plot = new XYPlot(dataset, xAxis, yAxis, renderer1);
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		renderer1.setDrawOutlines(true);
		renderer1.setUseFillPaint(true);
		renderer1.setBaseFillPaint(Color.white);
		renderer1.setBaseShapesVisible(true);
		// A 10-unit circle centred on each data point makes each drift point visible as its own
		// dot.
		renderer1.setSeriesShape(0, new Ellipse2D.Double(-5.0, -5.0, 10.0, 10.0));
		renderer1.setSeriesStroke(0, new BasicStroke(1.5f));
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
		
		rangeAxis = (NumberAxis)plot.getRangeAxis();
		
		JFreeChart chart = new JFreeChart("State of Charge Voltage Drift", JFreeChart.DEFAULT_TITLE_FONT, plot, true);		
		chart.getLegend().setBackgroundPaint(new Color(50, 50, 50));
		chart.getLegend().setItemPaint(new Color(255, 255, 255));

		chart.setBackgroundPaint(new Color(236, 233, 216));
		// The dark plot background replaces the light gray set above, matching the white legend
		// text.
		plot.setBackgroundPaint(new Color(50, 50, 50));
		plot.setDomainGridlinesVisible(true);
		
		tempChart = chart;
		chartPanel = new ChartPanel(tempChart);
		// The panel's own background replaces the chart color set earlier, so the chart blends
		// into its panel.
		chart.setBackgroundPaint(chartPanel.getBackground());				
		
		chartPanel.setPreferredSize(new Dimension(540, 484));
		
	}
	
  /**
   * Removes the marker before restyling and re-adding it, so repeated refreshes keep only one copy
   * of each marker on the plot.
   */
  public void setMarker(ValueMarker marker, double value, String name, Color color, TextAnchor anchor)
  {
    plot.removeDomainMarker(marker);

    marker.setValue(value);
    marker.setLabel(name);
    marker.setPaint(color);
    marker.setLabelPaint(color);
    marker.setLabelAnchor(RectangleAnchor.CENTER);
    marker.setLabelTextAnchor(anchor);
    plot.addDomainMarker(marker);
  }

	/**
	 * Adds a red circle and a white labelled arrow at the data point (x, y); each call adds two
	 * more annotations, and this class never removes them.
	 */
	public void addAnnotation(double x, double y, String word) {
    CircleDrawer cd = new CircleDrawer(Color.red,
        new BasicStroke(1.0f), null);
    XYAnnotation circle = new XYDrawableAnnotation(x, y, 11.0, 11.0, cd);
    plot.addAnnotation(circle);
    XYPointerAnnotation pointer = new XYPointerAnnotation(word, x, y, 4.283989982167899 );
    pointer.setBaseRadius(35.0);
    pointer.setTipRadius(10.0);
    pointer.setFont(new Font("SansSerif", Font.PLAIN, 9));
    pointer.setPaint(Color.white);
    pointer.setArrowPaint(Color.white);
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
	 * Returns without change when no profile is set; otherwise it rebuilds the curve from the
	 * profile's current drift points.
	 */
	public void generateCoordinates()
	{
    if (bmsProfile==null)
    {
      return;
    }

    series.clear();

    setMarker(dischargedSoc, bmsProfile.getDepletedSOC(), "Pack Depleted SOC%", Color.red, TextAnchor.BOTTOM_LEFT);
    setMarker(chargedSoc, bmsProfile.getChargedSOC(), "Pack Charged SOC%", Color.green, TextAnchor.BOTTOM_RIGHT);

    
    // Visits drift entries 0 to SOCDRIFT_NUM - 1 in array order.
    for (int i=0;i<BmsProfile.SOCDRIFT_NUM;i++)
    {
      // Entries with zero or negative voltage are skipped and leave no point.
      if (bmsProfile.getDriftPoints()[i].getVoltage()>0)
      {
        // Raw voltage is divided by 10000, so a stored 36500 is plotted as 3.65 at its actual SOC
        // percentage.
        series.add(bmsProfile.getDriftPoints()[i].getSocPercentActual(), bmsProfile.getDriftPoints()[i].getVoltage()/10000.0);
      }
    }
	  
	}
}
