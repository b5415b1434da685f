/*
 * Checks that HistogramChart gives current readings 0.01 apart separate bins instead of merging
 * them.
 */
package dalderen;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class HistogramChartTest {

    @Test
    public void currentReadingsAHundredthApartEachGetABin() {
        HistogramChart chart = new HistogramChart("Amperage C-Rate", HistogramChart.CHART_TYPE_AMPS);
        HashMap<Double, Integer> seconds = new HashMap<>();
        seconds.put(0.1, 120);
        seconds.put(0.11, 180);
        seconds.put(0.12, 240);
        chart.updateDataset(seconds);

        XYDataset dataset = chart.getChart().getXYPlot().getDataset();
        assertEquals(3, dataset.getItemCount(0));
        // Y values are seconds divided by 60: 180 s gives 3 and 240 s gives 4, with items in
        // ascending order of current.
        assertEquals(3, dataset.getYValue(0, 1), 0);
        assertEquals(4, dataset.getYValue(0, 2), 0);
    }
}
