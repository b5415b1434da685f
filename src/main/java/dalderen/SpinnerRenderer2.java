package dalderen;

/**
 * Renderer for the cells a SpinnerEditor2 edits; it shows them as SpinnerRenderer does.
 */
public class SpinnerRenderer2 extends SpinnerRenderer {

    public SpinnerRenderer2(int precision) {
        super(precision);
    }
}
