package dalderen;

import javax.swing.JSpinner;

/**
 * SpinnerEditor over a given range, whose spinner callers can listen to.
 */
public class SpinnerEditor2 extends SpinnerEditor {

    public SpinnerEditor2(int min, int max) {
        super(min, max);
    }

    public JSpinner getSpinner() {
        return spinner;
    }
}
