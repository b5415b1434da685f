package dalderen;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class ProfileChartTest {

    @Test
    public void cellChartDrawsFromDefaultProfile() throws Exception {
        AppFixture.view();
        ProfileCellChart chart = new ProfileCellChart(new DefaultProfile(1));
        chart.generateCoordinates();
        assertTrue(chart.getChart().getXYPlot().getDataset().getItemCount(0) > 1);
        BufferedImage image = chart.getChart().createBufferedImage(400, 300);
        assertEquals(400, image.getWidth());
    }
}
