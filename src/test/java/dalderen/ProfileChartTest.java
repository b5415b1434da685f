/*
 * Smoke tests for the profile charts built on JFreeChart: each test calls AppFixture.view() first,
 * builds a chart from a DefaultProfile and inspects the resulting plot's dataset, range markers or
 * annotations.
 */
package dalderen;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.jfree.ui.Layer;
import org.junit.Test;

public class ProfileChartTest {

    @Test
    public void cellChartDrawsFromDefaultProfile() throws Exception {
        AppFixture.view();
        ProfileCellChart chart = new ProfileCellChart(new DefaultProfile(1));
        chart.generateCoordinates();
        // More than one point in series 0 means a line was produced, not an empty or single-point
        // series.
        assertTrue(chart.getChart().getXYPlot().getDataset().getItemCount(0) > 1);
        // Rendering into an image runs the whole drawing path without needing a screen.
        BufferedImage image = chart.getChart().createBufferedImage(400, 300);
        assertEquals(400, image.getWidth());
    }

    @Test
    public void balanceMarkerGoesWhenBalanceVoltageReaches5V() throws Exception {
        AppFixture.view();
        BmsProfile profile = new DefaultProfile(1);
        ProfileCellChart chart = new ProfileCellChart(profile);
        // Generating first at 36000 and then at 50000, the 5 V of the test's name, checks that a
        // marker added on the earlier pass is taken away, leaving one foreground marker.
        profile.setBalanceVoltage(36000);
        chart.generateCoordinates();
        profile.setBalanceVoltage(50000);
        chart.generateCoordinates();
        assertEquals(1, chart.getChart().getXYPlot().getRangeMarkers(Layer.FOREGROUND).size());
    }

    @Test
    public void tableChartsTakeAnnotations() throws Exception {
        AppFixture.view();
        ProfilePolarizationChart polarization = new ProfilePolarizationChart(new DefaultProfile(1));
        polarization.addAnnotation(20, 1, "Tau");
        // One added annotation gives two, so each chart already holds one of its own.
        assertEquals(2, polarization.getChart().getXYPlot().getAnnotations().size());
        ProfileTemperatureChart temperature = new ProfileTemperatureChart(new DefaultProfile(1));
        temperature.addAnnotation(20, 1, "SOC");
        assertEquals(2, temperature.getChart().getXYPlot().getAnnotations().size());
    }
}
