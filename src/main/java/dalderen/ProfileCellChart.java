/*
 * Draws a single cell voltage curve for a BMS profile on a JFreeChart panel. The constructor
 * builds the dataset, axes, spline renderer, plot and ChartPanel once. Each call to
 * generateCoordinates then reads the current profile, rebuilds the range markers and the two
 * circled pointer labels, sets the voltage axis range and refills the six-point series. setMarker
 * and addAnnotation are helpers that act on the shared plot. generateCoordinates calls the
 * profile's getters without a null check, so a profile must be set before it runs.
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
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class ProfileCellChart
{

 private JFreeChart tempChart;
 private ChartPanel chartPanel;
 private XYSeries[] tempSeries;
 private XYSeries series;
 private org.jfree.data.xy.XYSeriesCollection dataset;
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
  public final double spinnerMinValue = -10;               // The minimum possible value in the spinner
  public final double spinnerMaxValue = 10;                // The maximum possible value in the spinner
  public final double spinnerInitValue = 0;                // The initial value for the spinner
  public final double spinnerStepValue = 1;                // The step, or increment value for the spinner
  public final int spinnerDecimalDigits = 0;               // The number of decimal digits for the spinner to display

  /**
   * Source of all voltages. Replacing it through setBmsProfile only shows after the next
   * generateCoordinates call.
   */
  private BmsProfile bmsProfile;
  private XYPlot plot;
  private NumberAxis yAxis;


 public void setBmsProfile( BmsProfile bmsProfile )
 {
  this.bmsProfile = bmsProfile;
 }

 public BmsProfile getBmsProfile() { return bmsProfile; }


 // Initialize the cell voltage chart
 
 public ProfileCellChart( BmsProfile bmsProfile )
 {
  double start = 2.5;
  double stop = 4.2;
  double offset = 0;

  // Associate profile with cell voltage chart
  this.bmsProfile = bmsProfile;
    
  dataset = new XYSeriesCollection();
  series = new XYSeries("Cell Voltage [V]");
  dataset.addSeries(series);
  
  NumberAxis xAxis = new NumberAxis("");
  xAxis.setAutoRangeIncludesZero(false);
  xAxis.setTickLabelsVisible(false);

  // Kept in a field so generateCoordinates can set its range by hand. The x axis hides its labels
  // because the x values 1 to 10 are fixed positions, not measurements.
  yAxis = new NumberAxis("Cell Voltage [V]");
  yAxis.setAutoRangeIncludesZero(false);
  yAxis.setTickLabelsVisible(true);

  
  XYSplineRenderer renderer1 = new XYSplineRenderer();
  StandardXYToolTipGenerator generator =  new StandardXYToolTipGenerator();
  renderer1.setToolTipGenerator(generator);

  plot = new XYPlot(dataset, xAxis, yAxis, renderer1 );
  plot.setDomainCrosshairVisible(true);
  plot.setRangeCrosshairVisible(true);

  renderer1.setBaseShapesVisible(false);
  renderer1.setSeriesStroke(0, new BasicStroke(1.5f));
  
  plot.setBackgroundPaint(Color.lightGray);
  plot.setDomainGridlinePaint(Color.white);
  plot.setRangeGridlinePaint(Color.white);
  plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));

  rangeAxis = (NumberAxis )plot.getRangeAxis();

  JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
  
  chart.getLegend().setBackgroundPaint(new Color( 50, 50, 50));
  chart.getLegend().setItemPaint(new Color( 255, 255, 255));
  chart.setBackgroundPaint(new Color(236, 233, 216));
  // Replaces the light grey set above. Likewise, the chart background set here is replaced by the
  // panel's own background below.
  plot.setBackgroundPaint( new Color( 50, 50, 50 ));
  plot.setDomainGridlinesVisible(true);
  
  tempChart = chart;

  chartPanel = new ChartPanel(tempChart);
  chart.setBackgroundPaint(chartPanel.getBackground());  
  chartPanel.setPreferredSize(new Dimension(540, 484));  

 } 


 /**
  * Draws an 11 by 11 red circle at (x, y) plus a white pointer label. The angle parameter divides
  * 3π, so 28 gives about 0.34 radians and 3 gives π. Any non-null circle or pointer passed in is
  * removed from the plot before the new ones are added.
  */
 public void addAnnotation( XYPointerAnnotation pointer, XYAnnotation circle, double x, double y, String name, double angle, TextAnchor anchor )
 {

  CircleDrawer cd = new CircleDrawer(Color.red, new BasicStroke(1.0f), null);
  if( circle != null )
   plot.removeAnnotation( circle );
  
  circle = new XYDrawableAnnotation( x, y, 11.0, 11.0, cd);
  plot.addAnnotation(circle);

  
  if( pointer != null )
   plot.removeAnnotation( pointer );
  pointer = new XYPointerAnnotation(name, x, y, 3.0 * Math.PI / angle );
  pointer.setBaseRadius(35.0);
  pointer.setTipRadius(10.0);
  pointer.setFont( new Font("SansSerif", Font.PLAIN, 9) );
  pointer.setPaint(Color.white);
  pointer.setArrowPaint(Color.white);
  pointer.setTextAnchor( anchor );
  plot.addAnnotation(pointer);
 } 

 /**
  * Removing the marker before adding it again keeps the plot from holding the same marker twice
  * when generateCoordinates runs repeatedly.
  */
 public void setMarker( ValueMarker marker, double value, String name, Color color, RectangleAnchor anchor )
 {
   plot.removeRangeMarker( marker );
   marker.setValue( value );
   marker.setLabel( name );
   marker.setPaint( color );
   marker.setLabelPaint( color );
   marker.setLabelAnchor( anchor );
   marker.setLabelTextAnchor( TextAnchor.BOTTOM_CENTER);
   plot.addRangeMarker( marker );
 } 

 /**
  * These marker objects are reused on every redraw; setMarker changes their value, label and
  * colors in place.
  */
 ValueMarker balanceMarker = new ValueMarker( 0 );
 ValueMarker maxChargeMarker = new ValueMarker( 0 );
 ValueMarker maxCellMarker = new ValueMarker( 0 );


 XYPointerAnnotation maxVoltagePointer;
 XYPointerAnnotation minVoltagePointer;
 XYAnnotation minCircle;
 XYAnnotation maxCircle;
  
  public ChartPanel getChartPanel()
  {
   return chartPanel;
  }

 
  public JFreeChart getChart()
  {
   return tempChart;
  }
 
  // Draw the cell voltage curve between the profile's minimum and maximum cell voltage,
  // with markers for the balancing and maximum charge voltages
  
 public void generateCoordinates()
 {
  double start = 0;
  double stop = 0;
  double offset = 0;
  double balancePoint = 0;
  double chargePoint = 0;
  double yRangeHigh = 0;
  double yRangeLow = 0;

  // Profile values are integers divided by 10000, so 42000 becomes 4.2.
  balancePoint = (double )bmsProfile.getBalanceVoltage() / 10000;
  chargePoint = (double )bmsProfile.getMaxChargeCellVoltage() / 10000;
    
  start = (double )bmsProfile.getMinimumCellVoltage() / 10000;
  stop = (double )bmsProfile.getMaximumCellVoltage() / 10000;
  offset = 0;
    
  // Drops the pointers and circles from the previous call so only the current pair is shown.
  plot.clearAnnotations();

  // A balance voltage of 5 V or more gets no marker (an earlier one is removed) and does not widen
  // the axis below.
  if( balancePoint < 5 ) {
   setMarker( balanceMarker, balancePoint, "Start Cell Balancing Voltage", Color.green, RectangleAnchor.TOP );
  } else {
   plot.removeRangeMarker( balanceMarker );
  }
  setMarker( maxChargeMarker, chargePoint, "Maximum Charge Cell Voltage", Color.orange, RectangleAnchor.BOTTOM );

  addAnnotation( minVoltagePointer, minCircle, 1.0, start, "Minimum Cell Voltage", 28, TextAnchor.HALF_ASCENT_LEFT );
  addAnnotation( maxVoltagePointer, maxCircle, 10.0, stop, "Maximum Cell Voltage", 3, TextAnchor.HALF_ASCENT_RIGHT );
  
  // The axis top becomes the largest of the charge point, the maximum voltage and the balance
  // point, the last only when it is below 5.
  if( balancePoint > yRangeHigh && balancePoint < 5 ) {
   yRangeHigh = balancePoint;
  }
  if( chargePoint > yRangeHigh ) {
   yRangeHigh = chargePoint;
  }
  if( stop > yRangeHigh ) {
   yRangeHigh = stop;
  }

  yRangeLow = start;
  // The curve's end point is raised to that top. With start 3.0, stop 4.2 and charge point 4.25,
  // the curve ends at 4.25 while the maximum pointer stays at 4.2, and the axis spans 2.9 to 4.35.
  stop = yRangeHigh;
  yRangeHigh += 0.1;
  yRangeLow -= 0.1;
  yAxis.setRange( yRangeLow, yRangeHigh );
  
  series.clear();
  // Six points at x = 1, 2, 5, 6, 9 and 10 rise from start to stop. With 3.0 and 4.2 they are 3.0,
  // 3.3, 3.6, 3.6, about 3.90 and 4.2; the equal middle pair gives the spline a flat stretch.
  series.add( 1, start + offset);                         // 1
  series.add( 2, start + ((stop - start) / 4) + offset);  // 2
  series.add( 5, start + ((stop - start) / 2) + offset);  // 3
  series.add( 6, start + ((stop - start) / 2) + offset);  // 4
  series.add( 9, start + ((stop - start) / 1.33) + offset);  // 5
  series.add(10, stop + offset);                          // 6
 }
  
}
