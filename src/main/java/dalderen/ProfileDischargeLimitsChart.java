/*
 * Builds a JFreeChart line chart of a BMS profile's discharge current limits and refills it from
 * the profile on demand. The constructor wires four one-series datasets into one plot. Datasets 0
 * (temperature limit), 2 (pulse) and 3 (rest) share the pack-temperature axis, while dataset 1
 * (SOC limit) uses a second SOC axis drawn at the bottom as well. The constructor leaves every
 * series empty, so generateCoordinates must run once a profile is set; it clears and recomputes
 * all four series and moves the min/max temperature markers. getChartPanel hands out the Swing
 * panel that shows the chart.
 */
package dalderen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYDrawableAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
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

public class ProfileDischargeLimitsChart
{
	
	private JFreeChart tempChart;
	private ChartPanel chartPanel;
	private XYSeries[] tempSeries;
	private XYSeries series;
	private XYSeries series2;
	private XYSeries series3;
	private XYSeries series4;
	private XYSeriesCollection dataset;
	private XYSeriesCollection dataset2;
	private XYSeriesCollection dataset3;
	private XYSeriesCollection dataset4;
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
	/**
	 * Each marker object is created once and reused, so every refresh moves the same marker
	 * instead of adding a new one.
	 */
	private ValueMarker maxTempDcl = new ValueMarker(0);
	private ValueMarker minTempDcl = new ValueMarker(0);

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

  /**
   * Builds the axes, renderers, plot and panel once; the data is filled in later by
   * generateCoordinates.
   */
  public ProfileDischargeLimitsChart(BmsProfile bmsProfile)
	{
		int start = 1;
		int stop = 10;
		int offset = 0;
		
		this.bmsProfile = bmsProfile;

		dataset = new XYSeriesCollection();
		dataset2 = new XYSeriesCollection();
		dataset3 = new XYSeriesCollection();
		dataset4 = new XYSeriesCollection();
		series = new XYSeries("Temperature Discharge Limit [A]");
		series2 = new XYSeries("SOC DCL [A]");
		series3 = new XYSeries("Pulse DCL [A]");
		series4 = new XYSeries("Rest DCL [A]");
		dataset.addSeries(series);
		dataset2.addSeries(series2);
    dataset3.addSeries(series3);
    dataset4.addSeries(series4);

		NumberAxis xAxis = new NumberAxis("Pack Temperature [C]");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setTickLabelsVisible(true);
		
		NumberAxis xAxis2 = new NumberAxis("Pack SOC [%]");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setTickLabelsVisible(true);

		NumberAxis yAxis = new NumberAxis("Amp Limit [A]");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setTickLabelsVisible(true);
		
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		final StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator();
		renderer1.setToolTipGenerator(generator);
		XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
    final StandardXYToolTipGenerator generator2 = new StandardXYToolTipGenerator();
    renderer2.setToolTipGenerator(generator2);
    XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
    final StandardXYToolTipGenerator generator3 = new StandardXYToolTipGenerator();
    renderer3.setToolTipGenerator(generator3);
    XYLineAndShapeRenderer renderer4 = new XYLineAndShapeRenderer();
    final StandardXYToolTipGenerator generator4 = new StandardXYToolTipGenerator();
    renderer4.setToolTipGenerator(generator4);
    
		// Dataset 0 and renderer1 take the primary axes, and the other datasets and renderers are
		// attached by index so that index n of each belongs together.
		plot = new XYPlot(dataset, xAxis, yAxis, renderer1);
		plot.setDomainAxis(1, xAxis2);
		plot.setDomainAxisLocation(1,AxisLocation.BOTTOM_OR_LEFT);
		plot.setDataset(1, dataset2);
		plot.setDataset(2, dataset3);
		plot.setDataset(3, dataset4);

		// Only dataset 1 is moved to the SOC axis; datasets 2 and 3 keep the default domain axis
		// 0, so pulse and rest limits are plotted against temperature.
		plot.mapDatasetToDomainAxis(1,1);
    plot.setRenderer(1, renderer2);
    plot.setRenderer(2, renderer3);
    plot.setRenderer(3, renderer4);
		plot.setDomainCrosshairVisible(false);
		plot.setRangeCrosshairVisible(false);
		renderer1.setDrawOutlines(true);
		renderer1.setUseFillPaint(true);
		renderer1.setBaseFillPaint(Color.white);
		renderer1.setBaseShapesVisible(false);
		renderer4.setBaseShapesVisible(false);
    renderer3.setBaseShapesVisible(false);
    renderer2.setBaseShapesVisible(false);
 		// A longer 6-on/6-off dash sets the temperature limit apart from the dotted 2-on/6-off
 		// lines of the other three series.
 		renderer1.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 6.0f, 6.0f }, 0.0f));
 		renderer2.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 2.0f, 6.0f }, 0.0f));
    renderer3.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 2.0f, 6.0f }, 0.0f));
    renderer4.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 2.0f, 6.0f }, 0.0f));
 		renderer1.setSeriesPaint(0, Color.blue);
    renderer2.setSeriesPaint(0, Color.yellow);
    renderer3.setSeriesPaint(0, Color.magenta);
    renderer4.setSeriesPaint(0, Color.CYAN);
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
		
		rangeAxis = (NumberAxis)plot.getRangeAxis();
		
		JFreeChart chart = new JFreeChart("Discharge Current Limit Calculation", JFreeChart.DEFAULT_TITLE_FONT, plot, true);		
		chart.getLegend().setBackgroundPaint(new Color(50, 50, 50));
		chart.getLegend().setItemPaint(new Color(255, 255, 255));

		chart.setBackgroundPaint(new Color(236, 233, 216));
		// This dark background replaces the light gray set above, which is why the legend items
		// are painted white.
		plot.setBackgroundPaint(new Color(50, 50, 50));
		plot.setDomainGridlinesVisible(true);
		
		tempChart = chart;
		chartPanel = new ChartPanel(tempChart);
		// The panel's own background replaces the color set on the chart earlier, so the chart
		// blends into the surrounding panel.
		chart.setBackgroundPaint(chartPanel.getBackground());				
		
		chartPanel.setPreferredSize(new Dimension(540, 484));
	}
	
	/**
	 * Marks the data point (x, y) with a red 11-unit circle and a white labelled arrow pointing at
	 * it; each call adds two more annotations to the plot.
	 */
	public void addAnnotation(double x, double y, String word) {
    CircleDrawer cd = new CircleDrawer(Color.red, new BasicStroke(1.0f), null);
    XYAnnotation circle = new XYDrawableAnnotation(x, y, 11.0, 11.0, cd);
    plot.addAnnotation(circle);
    // The last argument is the arrow's angle as JFreeChart defines it.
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
   * Removes the marker before restyling and re-adding it, so repeated calls with the same marker
   * object leave only one copy on the plot.
   */
  public void setMarker(ValueMarker marker, double value, String name, Color color, TextAnchor anchor)
  {
    plot.removeDomainMarker(marker);

    marker.setValue(value);
    marker.setLabel(name);
    marker.setPaint(color);
    marker.setLabelPaint(color);
    Stroke lineStroke = new BasicStroke(1.2f);
    marker.setStroke(lineStroke);
    marker.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));
    marker.setLabelAnchor(RectangleAnchor.BOTTOM);
    marker.setLabelTextAnchor(anchor);
    plot.addDomainMarker(marker);
  }
  
	/**
	 * Returns without change when no profile is set; otherwise it recomputes all series from the
	 * profile's current values and must be called again after the profile changes.
	 */
	public void generateCoordinates()
	{
	  int dcl=0;
	  int ccl=0;
	  int maxDcl=0;
	  int maxCcl=0;
	  int minDcl=0;
	  int minCcl=0;
	  double pulseDcl=0;
	  double restDcl=0;
	  
	  if (bmsProfile==null)
			return;
	  
	  setMarker(minTempDcl, bmsProfile.getMinDclTemperature(), "Min Temp. DCL   ", Color.green, TextAnchor.BOTTOM_RIGHT);
	  setMarker(maxTempDcl, bmsProfile.getMaxDclTemperature(), "   Max Temp. DCL", Color.white, TextAnchor.BOTTOM_LEFT);

    series.clear();
    series2.clear();
    series3.clear();
    series4.clear();

    minDcl=bmsProfile.getMinimumTempDCL();
    minCcl=bmsProfile.getMinimumTempCCL();
    maxDcl=bmsProfile.getMaximumDCL();
    maxCcl=bmsProfile.getMaximumCCL();
    // Pulse and rest values are scaled down by ten, so a stored 25 becomes a factor of 2.5.
    pulseDcl=bmsProfile.getPulseDCL()/10.0;
    restDcl=bmsProfile.getPulseRestDCL()/10.0;
	  
	  // One point per whole degree from -40 up to 79 inclusive.
	  for (int i=-40;i<80;i++)
	  {
	    ccl=maxCcl;
	    dcl=maxDcl;
      if (i<bmsProfile.getDerateLowTempCCLStart())
      {
        ccl=maxCcl-((bmsProfile.getDerateLowTempCCLStart()+40-(i+40))*bmsProfile.getDerateLowTempCCLAmperage());
      }
      else if (i>bmsProfile.getDerateHighTempCCLStart())
      {
        ccl=maxCcl-((i-bmsProfile.getDerateHighTempCCLStart())*bmsProfile.getDerateHighTempCCLAmperage());
      }
      
      // The limit tables hold one entry per 5 degrees starting at -40; for example i = -33 gives
      // index 1 with stepOffset 2. At i = 79 the index is 23, and index 24 is read only when the
      // temperature falls between entries.
      int limitIndex=(i+40)/5;
      ccl=(int)bmsProfile.getCclTemperatureEntry(limitIndex);
      dcl=(int)bmsProfile.getDclTemperatureEntry(limitIndex);
      
      int temp_dcl=0;
      int temp_ccl=0;
      // A stepOffset of 0 means the temperature sits exactly on a table entry, and that entry is
      // used as is.
      int stepOffset =(i+40) % 5;
      if (stepOffset!=0)
      {
      
      //interpolate the discharge amperage between two table entries
      if (bmsProfile.getDclTemperatureEntry(limitIndex)>bmsProfile.getDclTemperatureEntry(limitIndex+1))
      {
        temp_dcl=(int)(bmsProfile.getDclTemperatureEntry(limitIndex)-bmsProfile.getDclTemperatureEntry(limitIndex+1));//30-20=10/5 =2,60
        // Integer division truncates the per-degree step; a gap of 7 gives a step of 1, so 4
        // degrees past the entry yields entry minus 4 rather than minus 5.6.
        temp_dcl=temp_dcl/5;
        temp_dcl=(int)bmsProfile.getDclTemperatureEntry(limitIndex)-(temp_dcl*stepOffset);
      }
      else
      {
        // Rising case: the same stepping, but added on from the lower entry toward the higher one.
        temp_dcl=(int)(bmsProfile.getDclTemperatureEntry(limitIndex+1)-bmsProfile.getDclTemperatureEntry(limitIndex));//30-20=10/5 =2,60
        temp_dcl=temp_dcl/5;
        temp_dcl=(int)bmsProfile.getDclTemperatureEntry(limitIndex)+(temp_dcl*stepOffset);
      }

      //do the same amperage calculations for the charge amperage
      if (bmsProfile.getCclTemperatureEntry(limitIndex)>bmsProfile.getCclTemperatureEntry(limitIndex+1))
      {
        temp_ccl=(int)(bmsProfile.getCclTemperatureEntry(limitIndex)-bmsProfile.getCclTemperatureEntry(limitIndex+1));
        temp_ccl=temp_ccl/5;
        temp_ccl=(int)bmsProfile.getCclTemperatureEntry(limitIndex)-(temp_ccl*stepOffset);
      }
      else
      {
        temp_ccl=(int)(bmsProfile.getCclTemperatureEntry(limitIndex+1)-bmsProfile.getCclTemperatureEntry(limitIndex));
        temp_ccl=temp_ccl/5;
        temp_ccl=(int)bmsProfile.getCclTemperatureEntry(limitIndex)+(temp_ccl*stepOffset);
      }
      // Interpolated values replace the table lookups only between entries.
      ccl=temp_ccl;
      dcl=temp_dcl;
      }
      
      
    

      //zero the limits outside the allowed temperature range
      if (i>=bmsProfile.getMaxCclTemperature())
      {
        ccl=0;
      }
      if (i<=bmsProfile.getMinCclTemperature())
      {
        ccl=0;
      }
      
      // The comparisons are inclusive, so at exactly the max or min DCL temperature the discharge
      // limit is already zero.
      if (i>=bmsProfile.getMaxDclTemperature())
      {
        dcl=0;
      }
      if (i<=bmsProfile.getMinDclTemperature())
      {
        dcl=0;
      }
      
      
      // Caps the result at the profile's overall maximum, so no table value can exceed it.
      if (dcl>maxDcl)
			{
				dcl=maxDcl;
      }
			if (ccl>maxCcl)
			{
				ccl=maxCcl;
      }
			// The pulse series is filled only when the factor is above 1; for example, dcl 100
			// with factor 2.5 plots 250.
			if (pulseDcl>1)
			{
        series3.addOrUpdate(i,dcl*pulseDcl);
			}
      
      // Rest is dcl divided by the rest factor and truncated, for example 100 / 1.5 = 66, and it
      // is plotted only when both factors exceed 1.
      if ((restDcl>1)&&(pulseDcl>1))
      {
        series4.addOrUpdate(i,(int)(dcl/restDcl));
      }
      // addOrUpdate replaces any earlier point at the same temperature, so refreshing never
      // duplicates x values.
      series.addOrUpdate(i,dcl);
	  }
	 
    minDcl=0;
    minCcl=0;
    maxDcl=bmsProfile.getMaximumDCL();
    maxCcl=bmsProfile.getMaximumCCL();
	  // One point per whole SOC percent from 0 to 100 inclusive, all plotted against the SOC axis.
	  for (int i=0;i<=100;i++)
	  {
      ccl=maxCcl;
      dcl=maxDcl;
      // Derating grows linearly below the start; with max 200, start 20 and 5 A per percent, i =
      // 10 gives 200 - 10*5 = 150.
      if (i<bmsProfile.getDerateLowSOCStart())
      {
        dcl=maxDcl-((bmsProfile.getDerateLowSOCStart()-i)*bmsProfile.getDerateLowSOCAmperage());
      }
      else if (i>bmsProfile.getDerateHighSOCStart())
      {
        ccl=maxCcl-((i-bmsProfile.getDerateHighSOCStart())*bmsProfile.getDerateHighSOCAmperage());
      }
      
      // A steep derate can go below zero at low SOC, so both limits are floored at 0.
      if (dcl<0)
      {
        dcl=0;
      }
      if (ccl<0)
      {
        ccl=0;
      }
        
      // Only the discharge value is plotted here.
      series2.addOrUpdate(i,dcl);
	  }

	}
}
