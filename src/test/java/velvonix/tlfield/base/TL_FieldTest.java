/*
 * Drives TL_Field directly, with no communicator, to check how update steps cells toward their
 * targets and which direction it picks. The column helper builds one column of n cells with a step
 * of 90, so each update moves a cell a quarter turn from its starting 180.
 */
package velvonix.tlfield.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TL_FieldTest {

    private TL_Field column(boolean... targets) {
        TL_Field field = new TL_Field(1, targets.length);
        field.rotationStep(90);
        field.set(targets, 0);
        return field;
    }

    @Test
    public void updateStepsFromCellZeroUntilEveryColumnIsOnTarget() {
        TL_Field field = new TL_Field(2, 2);
        field.rotationStep(90);
        field.set(true, 0);

        // Column 0 needs two steps of 90 to go from 180 to 360. Even so, update returns true only
        // on the third call, and column 1 stays at 180 throughout.
        assertFalse(field.update());
        assertArrayEquals(new int[][]{{270, 270}, {180, 180}}, field.currentState());
        assertFalse(field.update());
        assertTrue(field.update());
        assertArrayEquals(new int[][]{{360, 360}, {180, 180}}, field.currentState());
    }

    @Test
    public void locksCarryEqualChildrenInCWAndOppositeChildrenInCCW() {
        TL_Field field = column(true, false);
        assertArrayEquals(new boolean[]{false, true}, field.currentStateLockedByParentCW(0));
        assertArrayEquals(new boolean[]{true, false}, field.currentStateChildLockedCW(0));
        field.update();
        assertArrayEquals(new int[]{90, 180}, field.currentState(0));
        field.update();
        assertArrayEquals(new boolean[]{false, true}, field.currentStateLockedByParentCCW(0));
        assertArrayEquals(new boolean[]{true, false}, field.currentStateChildLockedCCW(0));

        field.invert();
        field.update();
        assertArrayEquals(new int[]{270, 90}, field.currentState(0));

        // TL_Field takes the angle first and the index second, the reverse of
        // ProgramBase.setAngle.
        field.setAngle(270, 0);
        field.update();
        assertArrayEquals(new int[]{360, 90}, field.currentState(0));
    }

    @Test
    public void setPicksCWForAnEqualTailAndCCWOtherwise() {
        TL_Field cw = column(true, true);
        cw.update();
        // Both targets are true, so the tail matches and the two cells turn together from 180 to
        // 270.
        assertArrayEquals(new int[]{270, 270}, cw.currentState(0));

        TL_Field ccw = column(false, true);
        ccw.update();
        // The targets differ, so cell 0 alone turns the other way, from 180 to 90.
        assertArrayEquals(new int[]{90, 180}, ccw.currentState(0));
    }

    @Test
    public void reachingACellsTargetFlipsTheDirection() {
        TL_Field field = column(false, true, true);
        field.update();
        field.update();
        assertArrayEquals(new int[]{360, 360, 360}, field.currentState(0));
        field.update();
        // The two cells after it carry cell 0 past its 180 target up to 360; it then turns back
        // down to 270.
        assertArrayEquals(new int[]{270, 360, 360}, field.currentState(0));
    }

    /**
     * The timeout makes the test fail rather than hang if the calculation never ends.
     */
    @Test(timeout = 5000)
    public void instructionsGiveAlternatingSignedStepsWithoutMovingTheField() {
        TL_Field field = column(false, false, true);
        field.rotationStep(8);

        assertArrayEquals(new int[]{-540, 180}, field.instructionCalculator.calculateInstructions(0));
        // Computing instructions leaves every cell at its starting 180.
        assertArrayEquals(new int[]{180, 180, 180}, field.currentState(0));
    }
}
