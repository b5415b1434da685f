/*
 * Plots charge current limits for a BMS profile on a JFreeChart panel. Against pack temperature it
 * draws a temperature table curve with pulse and rest variants; against pack SOC it draws a
 * derating curve. Domain markers mark the minimum and maximum charge temperatures. The constructor
 * wires four single-series datasets into one plot, each with its own dashed renderer.
 * generateCoordinates clears and refills all four series from the profile on each call, and leaves
 * the chart untouched when no profile is set.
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

public class ProfileChargeLimitsChart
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
  private XYPlot plot;
  private BmsProfile bmsProfile;
  /**
   * series2 sits in dataset 1 and is drawn against the SOC axis; series3 and series4 share the
   * temperature axis with series.
   */
  private org.jfree.data.xy.XYSeries series2;
  private org.jfree.data.xy.XYSeriesCollection dataset2;
  private org.jfree.data.xy.XYSeries series3;
  private org.jfree.data.xy.XYSeriesCollection dataset3;
  private org.jfree.data.xy.XYSeries series4;
  private org.jfree.data.xy.XYSeriesCollection dataset4;

  /**
   * Reused on every redraw; setMarker moves them to the profile's current CCL temperature limits.
   */
  private ValueMarker maxTempCcl = new ValueMarker( 0 );
  private ValueMarker minTempCcl = new ValueMarker( 0 );

 public void setBmsProfile( BmsProfile bmsProfile )
 {
  this.bmsProfile = bmsProfile;
 }

 public BmsProfile getBmsProfile() { return bmsProfile; }


 // Initialize the Charge Limits Chart
 
 public ProfileChargeLimitsChart( BmsProfile bmsProfile )
 {
  int start = 1;    
  int stop = 10;    
  int offset = 0;      

  this.bmsProfile = bmsProfile;
    
  dataset = new XYSeriesCollection();
  dataset2 = new XYSeriesCollection();
  dataset3 = new XYSeriesCollection();
  dataset4 = new XYSeriesCollection();
  series = new XYSeries("Temperature Charge Limit [A]");
  series2 = new XYSeries("SOC CCL [A]");
  series3 = new XYSeries("Pulse CCL [A]");
  series4 = new XYSeries("Rest CCL [A]");
  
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
  StandardXYToolTipGenerator generator =  new StandardXYToolTipGenerator();
  renderer1.setToolTipGenerator(generator)  ;
  XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
  StandardXYToolTipGenerator generator2 =  new StandardXYToolTipGenerator();
  renderer2.setToolTipGenerator(generator2)  ;
  XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
  StandardXYToolTipGenerator generator3 =  new StandardXYToolTipGenerator();
  renderer3.setToolTipGenerator(generator3)  ;
  XYLineAndShapeRenderer renderer4 = new XYLineAndShapeRenderer();
  StandardXYToolTipGenerator generator4 =  new StandardXYToolTipGenerator();
  renderer4.setToolTipGenerator(generator4)  ;

  plot = new XYPlot(dataset, xAxis, yAxis, renderer1 );

  // The SOC axis is added as domain axis 1, and only dataset 1 is mapped to it. Datasets 2 and 3
  // have no mapping and so use the temperature axis at index 0.
  plot.setDomainAxis( 1, xAxis2 );
  plot.setDomainAxisLocation( 1, AxisLocation.BOTTOM_OR_LEFT );
  plot.setDataset( 1, dataset2 );
  plot.setDataset( 2, dataset3 );
  plot.setDataset( 3, dataset4 );
  plot.mapDatasetToDomainAxis( 1, 1 );

  plot.setRenderer( 1, renderer2 );
  plot.setRenderer( 2, renderer3 );
  plot.setRenderer( 3, renderer4 );
  
  plot.setDomainCrosshairVisible( false );
  plot.setRangeCrosshairVisible( false );

  renderer1.setDrawOutlines(true);  
  renderer1.setUseFillPaint(true);  
  renderer1.setBaseFillPaint(Color.white);   
  renderer1.setBaseShapesVisible(false);

  renderer4.setBaseShapesVisible(false);
  renderer3.setBaseShapesVisible(false);
  renderer2.setBaseShapesVisible(false);

  // The temperature curve uses 6-on, 6-off dashes. The other three share a dotted 2-on, 6-off
  // pattern and differ only in color.
  renderer1.setSeriesStroke(0, new BasicStroke(2.0f,
             BasicStroke.CAP_ROUND,
             BasicStroke.JOIN_ROUND,
             1.0f,
             new float[] {6.0f, 6.0f},
             0.0f ));
      

  renderer2.setSeriesStroke(0, new BasicStroke(2.0f,
             BasicStroke.CAP_ROUND,
             BasicStroke.JOIN_ROUND,
             1.0f,
             new float[] {2.0f, 6.0f},
             0.0f ));
      

  renderer3.setSeriesStroke(0, new BasicStroke(2.0f,
             BasicStroke.CAP_ROUND,
             BasicStroke.JOIN_ROUND,
             1.0f,
             new float[] {2.0f, 6.0f},
             0.0f ));
      

  renderer4.setSeriesStroke(0, new BasicStroke(2.0f,
             BasicStroke.CAP_ROUND,
             BasicStroke.JOIN_ROUND,
             1.0f,
             new float[] {2.0f, 6.0f},
             0.0f ));
      

  renderer1.setSeriesPaint(0, Color.red);
  renderer2.setSeriesPaint(0, Color.green);
  renderer3.setSeriesPaint(0, Color.magenta);
  renderer4.setSeriesPaint(0, Color.CYAN);
  
  plot.setBackgroundPaint(Color.lightGray);
  plot.setDomainGridlinePaint(Color.white);
  plot.setRangeGridlinePaint(Color.white);
  plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));

  rangeAxis = (NumberAxis )plot.getRangeAxis();

  JFreeChart chart = new JFreeChart("Charge Current Limit Calculation", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
  
  chart.getLegend().setBackgroundPaint(new Color( 50, 50, 50));
  chart.getLegend().setItemPaint(new Color( 255, 255, 255));
  chart.setBackgroundPaint(new Color(236, 233, 216));
  plot.setBackgroundPaint( new Color( 50, 50, 50 ));
  plot.setDomainGridlinesVisible(true);
  
  tempChart = chart;

  chartPanel = new ChartPanel(tempChart);
  // Replaces the chart color set above with the panel's background; the legend keeps its dark
  // fill.
  chart.setBackgroundPaint(chartPanel.getBackground());  
  chartPanel.setPreferredSize(new Dimension(540, 484));  

 } 


 /**
  * Adds a red circle and a white pointer label at (x, y), always at the same angle. Each call adds
  * new annotations and removes none.
  */
 public void addAnnotation( double x, double y, String word )
 {

  CircleDrawer cd = new CircleDrawer(Color.red, new BasicStroke(1.0f), null);
  XYAnnotation circle = new XYDrawableAnnotation( x, y, 11.0, 11.0, cd);
  plot.addAnnotation(circle);

  XYPointerAnnotation pointer = new XYPointerAnnotation(word, x, y, 4.283989982167899 );
  pointer.setBaseRadius(35.0);
  pointer.setTipRadius(10.0);
  pointer.setFont( new Font("SansSerif", Font.PLAIN, 9) );
  pointer.setPaint(Color.white);
  pointer.setArrowPaint(Color.white);
  pointer.setTextAnchor( TextAnchor.HALF_ASCENT_RIGHT );
  plot.addAnnotation(pointer);
 } 

 
 /**
  * Domain markers are vertical lines at a temperature. The marker is removed before being re-added
  * so repeated calls keep one copy of each.
  */
 public void setMarker( ValueMarker marker, double value, String name, Color color, TextAnchor anchor )
 {
   plot.removeDomainMarker( marker );
   marker.setValue( value );
   marker.setLabel( name );
   marker.setPaint( color );
   marker.setLabelPaint( color );
   Stroke lineStroke = new BasicStroke( 1.2f );
   marker.setStroke( lineStroke );
   marker.setLabelFont( new Font("SansSerif", Font.PLAIN, 11) );
   marker.setLabelAnchor( RectangleAnchor.BOTTOM );
   marker.setLabelTextAnchor( anchor );
   plot.addDomainMarker( marker );
 } 


 
  public ChartPanel getChartPanel()
  {
   return chartPanel;
  }

 
  public JFreeChart getChart()
  {
   return tempChart;
  }
 
  // Compute the temperature based, pulse, rest and SOC based charge current limit curves
  
 public void generateCoordinates()
 {
  int dcl = 0;
  int ccl = 0;
  int maxDcl = 0;
  int maxCcl = 0;
  int minDcl = 0;
  int minCcl = 0;
  double pulseCcl = 0;
  double restPctCcl = 0;
  
  if( bmsProfile != null ) {

   // The min label ends in spaces and uses a right text anchor, while the max label starts with
   // spaces and uses a left one, leaving a gap between each line and its text.
   setMarker( minTempCcl, bmsProfile.getMinCclTemperature(), "Min Temp. CCL   ", Color.yellow, TextAnchor.BOTTOM_RIGHT );
   setMarker( maxTempCcl, bmsProfile.getMaxCclTemperature(), "   Max Temp. CCL", Color.white, TextAnchor.BOTTOM_LEFT );
   
   // Clearing first matters because the pulse and rest series are only refilled when their factors
   // exceed 1; otherwise they stay empty.
   series.clear();
   series2.clear();
   series3.clear();
   series4.clear();

   minDcl = bmsProfile.getMinimumTempDCL();
   minCcl = bmsProfile.getMinimumTempCCL();

   maxDcl = bmsProfile.getMaximumDCL();
   maxCcl = bmsProfile.getMaximumCCL();
   // Pulse and rest values are stored in tenths, so a raw 25 becomes a factor of 2.5.
   pulseCcl = (double )bmsProfile.getPulseCCL() / 10; 
   restPctCcl = (double )bmsProfile.getPulseRestCCL() / 10;
   // Temperatures run from -40 to 79 in whole degrees, one point per degree.
   for( int i = -40; i < 80; i++ )
   {
    ccl = maxCcl;
    dcl = maxDcl;

    // starting temperature of pack is at -40 for ccl
    if( i < bmsProfile.getDerateLowTempCCLStart() )
     ccl = maxCcl - (bmsProfile.getDerateLowTempCCLStart() + 40 - (i + 40)) * bmsProfile.getDerateLowTempCCLAmperage();  
    else if( i > bmsProfile.getDerateHighTempCCLStart() )
     ccl = maxCcl - (i - bmsProfile.getDerateHighTempCCLStart()) * bmsProfile.getDerateHighTempCCLAmperage();    

    if( i < bmsProfile.getDerateLowTempDCLStart() )
     dcl = maxDcl - (bmsProfile.getDerateLowTempDCLStart() + 40 - (i + 40)) * bmsProfile.getDerateLowTempDCLAmperage();
    else if( i > bmsProfile.getDerateHighTempDCLStart() )
     dcl = maxDcl - (i - bmsProfile.getDerateHighTempDCLStart()) * bmsProfile.getDerateHighTempDCLAmperage();    

    int temp_dcl = 0;
    int temp_ccl = 0;
    int limitIndex = 0;
    // i + 40 splits into a table index and an offset within the step. For i = -33 that is 7,
    // giving index 1 and offset 2. At i = 79 the index is 23 and the next entry read is 24, so the
    // tables need 25 entries.
    int stepOffset = (i + 40) % 5;
    // Table entries are spaced 5 degrees apart, starting at -40
    limitIndex = (i + 40) / 5;
    ccl = (int )bmsProfile.getCclTemperatureEntry(limitIndex);
    dcl = (int )bmsProfile.getDclTemperatureEntry(limitIndex);
    if( stepOffset != 0 )
    {
     // Interpolate between this table entry and the next one
     if( bmsProfile.getDclTemperatureEntry(limitIndex) > bmsProfile.getDclTemperatureEntry(limitIndex+1) ) { 
      // The two branches keep the difference non-negative before integer division, so the
      // per-degree step truncates toward zero either way. Entries 100 then 80 give a step of 4,
      // and at offset 2 the value is 92; a difference of 7 gives a step of 1.
      temp_dcl = (int )(bmsProfile.getDclTemperatureEntry(limitIndex) - bmsProfile.getDclTemperatureEntry(limitIndex+1));
      temp_dcl = temp_dcl / 5;
      temp_dcl = (int )bmsProfile.getDclTemperatureEntry(limitIndex) - (temp_dcl * stepOffset);
     } else { 
      temp_dcl = (int )(bmsProfile.getDclTemperatureEntry(limitIndex+1) - bmsProfile.getDclTemperatureEntry(limitIndex));
      temp_dcl = temp_dcl / 5;
      temp_dcl = (int )bmsProfile.getDclTemperatureEntry(limitIndex) + (temp_dcl * stepOffset);
     } 
     // The charge table is interpolated the same way as the discharge table.
     if( bmsProfile.getCclTemperatureEntry(limitIndex) > bmsProfile.getCclTemperatureEntry(limitIndex+1) ) { 
      temp_ccl = (int )(bmsProfile.getCclTemperatureEntry(limitIndex) - bmsProfile.getCclTemperatureEntry(limitIndex+1));
      temp_ccl = temp_ccl / 5;
      temp_ccl = (int )bmsProfile.getCclTemperatureEntry(limitIndex) - (temp_ccl * stepOffset);
     } else { 
      temp_ccl = (int )(bmsProfile.getCclTemperatureEntry(limitIndex+1) - bmsProfile.getCclTemperatureEntry(limitIndex));
      temp_ccl = temp_ccl / 5;
      temp_ccl = (int )bmsProfile.getCclTemperatureEntry(limitIndex) + (temp_ccl * stepOffset);
     } 
     ccl = temp_ccl;
     dcl = temp_dcl;
    } 

    // No current allowed outside the permitted temperature window
    if( i >= bmsProfile.getMaxCclTemperature() ) {
     ccl = 0;
    }
    // Both bounds are inclusive, so the limit is zero exactly at the min and max CCL temperatures
    // where the markers are drawn.
    if( i <= bmsProfile.getMinCclTemperature() ) {
     ccl = 0;
    }
    
    if( i >= bmsProfile.getMaxDclTemperature() ) {
     dcl = 0;
    }
    if( i <= bmsProfile.getMinDclTemperature() ) {
     dcl = 0;
    }

    // Table values above the profile maximum are cut down to it.
    if( dcl > maxDcl ) 
     dcl = maxDcl;
    if( ccl > maxCcl ) 
     ccl = maxCcl;

    // The pulse curve is the capped limit times the factor, e.g. 40 A at 2.5 gives 100. It is
    // drawn only for factors above 1.
    if( pulseCcl > 1 ) {
     series3.addOrUpdate(i, ccl * pulseCcl);
    }      
    // The rest curve divides by the rest factor and truncates, e.g. 40 A at 2.0 gives 20. It needs
    // both factors above 1.
    if( restPctCcl > 1 && pulseCcl > 1 ) {
     series4.addOrUpdate(i, (int )(ccl/restPctCcl));
    }
        
    // addOrUpdate replaces the y value when an x is already present, so each temperature keeps a
    // single point.
    series.addOrUpdate( i, ccl);
   }

   minDcl = 0;
   minCcl = 0;
   maxDcl = bmsProfile.getMaximumDCL();
   maxCcl = bmsProfile.getMaximumCCL();
   
   // SOC runs from 0 to 100 inclusive. Above the derate start, the limit drops by the amperage per
   // percent. With maximum 100, start 80 and 5 A, it gives 50 at 90 and 0 at 100, and the clamp
   // stops it going negative.
   for( int i = 0; i <= 100; i++ ) {
    ccl = maxCcl;
    if( i > bmsProfile.getDerateHighSOCStart() ) {
     ccl = maxCcl - (i - bmsProfile.getDerateHighSOCStart()) * bmsProfile.getDerateHighSOCAmperage();
    }
    if( ccl < 0 ) ccl = 0;
    series2.addOrUpdate( i, ccl );
  } // SOC based charge current limit
   
  }
 }
 
}
