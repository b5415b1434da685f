package dalderen;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import org.jfree.ui.Drawable;

/**
 * Draws a circle (an ellipse filling the given area) for chart annotations.
 */
public class CircleDrawer implements Drawable {
    private final Paint outlinePaint;
    private final Stroke outlineStroke;
    private final Paint fillPaint;

    /**
     * @param outlinePaint the outline colour
     * @param outlineStroke the outline stroke
     * @param fillPaint the fill colour, or null for none
     */
    public CircleDrawer(Paint outlinePaint, Stroke outlineStroke, Paint fillPaint) {
        this.outlinePaint = outlinePaint;
        this.outlineStroke = outlineStroke;
        this.fillPaint = fillPaint;
    }

    public void draw(Graphics2D g2, Rectangle2D area) {
        Ellipse2D ellipse = new Ellipse2D.Double(area.getX(), area.getY(), area.getWidth(), area.getHeight());
        if (fillPaint != null) {
            g2.setPaint(fillPaint);
            g2.fill(ellipse);
        }
        g2.setPaint(outlinePaint);
        g2.setStroke(outlineStroke);
        g2.draw(ellipse);
    }
}
