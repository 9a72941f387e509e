/*
 * Models a field of columns of stacked rotating cells, each holding an angle in degrees, where 180
 * means open and 360 means closed as the set methods label them. Callers set per-cell target
 * angles, which also choose a turning direction per column. update() then moves every column one
 * rotationStep per call, and InstructionCalculator simulates the same moves on a copy to produce
 * signed degree runs. Turning always starts at cell 0 and drags each next cell along while it is
 * coupled: equal angles when turning CW, 180 degrees apart when turning CCW. A column reverses
 * direction each time the deepest unfinished cell reaches its target.
 */
package velvonix.tlfield.base;

import static java.lang.Math.abs;

import java.util.ArrayList;
import java.util.Iterator;

public class TL_Field
{

	/**
	 * nCells is the same for every column, and all per-cell arrays are sized by it.
	 */
	private int	nColumns,
				nCells;
	private TL_Column[]	columns;
	/**
	 * Direction markers stored in TL_Column.targetDirection; the code only compares them for
	 * equality, and instruction signs come from which rotate call ran, not from these values.
	 */
	private static int	CW					= -1,
						CCW					= 1;
	/**
	 * Degrees moved per real or simulated step; it defaults to 1 and changes only through
	 * rotationStep(int).
	 */
	protected int		rotationStep		= 1;
	/**
	 * An inner instance, so it reads this field's columns and rotationStep directly.
	 */
	public InstructionCalculator instructionCalculator =
										new InstructionCalculator();

	/**
	 * Every cell starts at 180 with target 180, so a new field is already at rest.
	 */
	public TL_Field(int nColumns, int nCells)
	{
		this.nColumns = nColumns;
		this.nCells = nCells;
		columns = new TL_Column[nColumns];
		for (int i = 0; i < nColumns; i++)
			columns[i] = new TL_Column(nCells);
	}

	/**
	 * Advances each column by at most one rotationStep and returns true only when every column
	 * reports all its cells at target, so callers repeat it until it returns true.
	 */
	public boolean update()
	{
		int i = 0;
		for (TL_Column column : columns)
		{
			if (column.update())
				i++;
		}
		return (i == nColumns);// true if reached...
	}

	/**
	 * Uses the single-angle overload, so column i gets angles[i] in every cell; an array longer
	 * than nColumns indexes past the column array.
	 */
	public void setAngles(int[] angles)// for each column
	{
		for (int i = 0; i < angles.length; i++)
			setAngle(angles[i], i);
	}

	/**
	 * The column keeps the passed array itself as its target array, so later writes by the caller
	 * or by setAngle(int, int) show through both.
	 */
	public void setAngle(int[] angles, int column)
	{
		columns[column].set(angles);
	}

	public void setAngles(int angle)
	{
		for (int column = 0; column < nColumns; column++)
			setAngle(angle, column);
	}

	/**
	 * Forces CW regardless of the current angles.
	 */
	public void setAngle(int angle, int column)
	{
		for (int cell = 0; cell < nCells; cell++)
			columns[column].targetRotations[cell] = angle;
		targetDirectionCW(column);
	}

	/**
	 * Shifts every target by 180 with wrap (180 becomes 360, 360 becomes 180), then re-chooses
	 * each column's direction from the new targets.
	 */
	public void invert()
	{
		for (TL_Column column : columns)
			column.invert();
		calculateBestRotations();
	}

	/**
	 * The outer array is new, but each row is replaced by the column's live rotations array, so
	 * writing into the result changes the field.
	 */
	public int[][] currentState()
	{
		int[][] states = new int[nColumns][nCells];
		for (int column = 0; column < nColumns; column++)
			states[column] = currentState(column);
		return states;
	}

	public int[] currentState(int column)// returns the column's own array
	{
		return columns[column].rotations;
	}

	public int currentState(int column, int cell)
	{
		return columns[column].rotations[cell];
	}

	/**
	 * Marks cells that move with the cell before them when turning CW, meaning equal angles; cell
	 * 0 has no parent and stays false. Example: [180,180,360] gives [false,true,false].
	 */
	public boolean[] currentStateLockedByParentCW(int column)
	{
		int[] rotations = currentState(column);
		boolean[] locked = new boolean[nCells];
		locked[0] = false;
		for (int cell = 1; cell < nCells; cell++)
			if (rotations[cell] == rotations[cell - 1])
				locked[cell] = true;

		return locked;
	}

	/**
	 * The same check for CCW coupling, where angles 180 apart count; [180,360,360] gives
	 * [false,true,false].
	 */
	public boolean[] currentStateLockedByParentCCW(int column)
	{
		int[] rotations = currentState(column);
		boolean[] locked = new boolean[nCells];
		locked[0] = false;
		for (int cell = 1; cell < nCells; cell++)
			if (abs(rotations[cell] - rotations[cell - 1]) == 180)
				locked[cell] = true;
		return locked;
	}

	/**
	 * Child-side view of CW coupling: cell i is true when cell i+1 has the same angle, and the
	 * last cell is always false.
	 */
	public boolean[] currentStateChildLockedCW(int column)
	{
		int[] rotations = currentState(column);
		boolean[] locked = new boolean[nCells];
		for (int cell = 0; cell < nCells - 1; cell++)
			if (rotations[cell] == rotations[cell + 1])
				locked[cell] = true;
		return locked;
	}

	/**
	 * Cell i is true when cell i+1 is 180 degrees away, so a CCW turn of cell i would drag it;
	 * calculateBestRotation counts these.
	 */
	public boolean[] currentStateChildLockedCCW(int column)
	{
		int[] rotations = currentState(column);
		boolean[] locked = new boolean[nCells];
		for (int cell = 0; cell < nCells - 1; cell++)
			if (abs(rotations[cell] - rotations[cell + 1]) == 180)
				locked[cell] = true;
		return locked;
	}

	/**
	 * As with currentState(), the rows are the columns' live target arrays.
	 */
	public int[][] targetRotations()
	{
		int[][] targets = new int[nColumns][nCells];
		for (int column = 0; column < nColumns; column++)
			targets[column] = targetRotations(column);
		return targets;
	}

	public int[] targetRotations(int column)// returns the column's own array
	{
		return columns[column].targetRotations;
	}

	/**
	 * set(false) puts 180 in every target and turns every column CW.
	 */
	public void clearBlack()
	{
		set(false);
		for (int column = 0; column < nColumns; column++)
			columns[column].targetDirection = CW;
	}

	public void clearWhite()
	{
		set(true);
		for (int column = 0; column < nColumns; column++)
			columns[column].targetDirection = CW;
	}

	/**
	 * Iterates over locks.length, so with fewer rows than columns the remaining columns are left
	 * untouched.
	 */
	public void set(boolean[][] locks)
	{
		for (int column = 0; column < locks.length; column++)
			set(locks[column], column);
	}

	/**
	 * The direction the column picks inside its own set is overwritten right after by
	 * calculateBestRotation.
	 */
	public void set(boolean[] locks, int column)
	{
		columns[column].set(locks);
		calculateBestRotation(column);
	}

	public void set(boolean locked, int column, int cell)
	{
		columns[column].set(locked, cell);
		calculateBestRotation(column);
	}

	private void calculateBestRotations()
	{
		for (int column = 0; column < nColumns; column++)
			calculateBestRotation(column);
	}

	/**
	 * Counts equalTail, the number of trailing cells that share their predecessor's target, and
	 * lockedCount, the number of cells before that tail already CCW-coupled to their child; CW is
	 * chosen only when the tail is longer. Example: targets [180,360,360,360] with all angles at
	 * 180 give equalTail 2 and lockedCount 0, so CW.
	 */
	private void calculateBestRotation(int column)
	{
		int[] targetRotations = columns[column].targetRotations;
		int equalTail = 0;
		for (int cell = nCells - 1; cell > 0; cell--)
		{
			if (targetRotations[cell] == targetRotations[cell - 1])
				equalTail++;
			else
				break;
		}
		int lockedCount = 0;
		boolean[] locked = currentStateChildLockedCCW(column);
		for (int cell = 0; cell < nCells - equalTail; cell++)
			if (locked[cell])
				lockedCount++;
		if (equalTail > lockedCount)
			targetDirectionCW(column);
		else
			targetDirectionCCW(column);
	}

	/**
	 * Unlike set(boolean[]), these overloads fill the targets and force CW without calling
	 * calculateBestRotation.
	 */
	public void set(boolean locked)
	{
		for (int column = 0; column < nColumns; column++)
			set(locked, column);
	}

	/**
	 * false writes 180 and true writes 360 into every cell of the column.
	 */
	public void set(boolean locked, int column)
	{
		for (int cell = 0; cell < nCells; cell++)
		{
			if (!locked)
				columns[column].targetRotations[cell] = 180;// open
			else
				columns[column].targetRotations[cell] = 360;// closed
		}
		targetDirectionCW(column);
	}

	public void targetDirectionCW(int column)
	{
		columns[column].targetDirection = CW;
	}

	public void targetDirectionCCW(int column)
	{
		columns[column].targetDirection = CCW;
	}

	/**
	 * Only divisors of 180 are taken, so every cell can land on 180 and 360; any other step is
	 * ignored and the old one kept.
	 */
	public void rotationStep(int rotationStep)
	{
		if (rotationStep != 0 && 180 % rotationStep == 0)
			this.rotationStep = rotationStep;
	}

	public int rotationStep()
	{
		return rotationStep;
	}

	/**
	 * Computes the turns update() would perform without moving the real column. Each entry is the
	 * signed number of degrees turned in one direction before switching: positive for CW, negative
	 * for CCW.
	 */
	public class InstructionCalculator
	{
		/**
		 * Working copy of one column's angles, refilled on each calculateInstructions call and
		 * moved by the rotate methods here.
		 */
		int[] currentRotations;

		private InstructionCalculator()
		{
		}

		/**
		 * calculateBestRotation does change the real column's targetDirection. Trace with step 90,
		 * angles [180,180], targets [360,360], CW: the first step moves both cells to 270, and the
		 * second moves them to 360. Cell 1 then reaches its target, so 180 is recorded and the
		 * direction flips. The next pass finds every cell matched and returns [180].
		 */
		public int[] calculateInstructions(int column)
		{
			calculateBestRotation(column);
			ArrayList<Integer> instructions = new ArrayList<Integer>();
			int steps = 0;
			int[] targetRotations = columns[column].targetRotations;
			currentRotations = new int[columns[column].rotations.length];
			for (int cell = 0; cell < currentRotations.length; cell++)
				currentRotations[cell] = columns[column].rotations[cell];
			int targetDirection = columns[column].targetDirection;
			// loop through, compare target rotation to current rotation, and add instruction when changing
			boolean done = false;
			// Each pass makes at most one step, on the deepest cell still off target; the loop
			// ends only in a pass where every cell from the last down to cell 0 already matches.
			while (!done)
			{
				for (int cell = nCells-1; cell >= 0; cell--)
				{
					if (targetRotations[cell] == currentRotations[cell])
					{
						if(cell == 0)
							done = true;
						continue;
					}
					if (targetDirection == CW)
					{
						rotateCW();
						steps += rotationStep;
					}
					else
					{
						rotateCCW();
						steps -= rotationStep;
					}
					// A run ends when the cell being worked on lands on its target: the
					// accumulated degrees are recorded, and the turn reverses for the next cell
					// up.
					if (targetRotations[cell] == currentRotations[cell])
					{
						if (targetDirection == CW)
							targetDirection = CCW;
						else
							targetDirection = CW;
						instructions.add(steps);
						steps = 0;
					}
					break;// out of for loop
				}
			}
			int[] array = new int[instructions.size()];
			Iterator<Integer> iterator = instructions.iterator();
			for (int i = 0; i < array.length; i++)
			{
				array[i] = iterator.next();
			}
			return array;
		}

		void rotateCW()
		{
			rotateCW(0);
		}

		/**
		 * The child is moved before the parent, because coupling is tested on the angles before
		 * this step; a coupled chain therefore moves together. Wrap keeps 360 as 360 but turns
		 * 360+90 into 90.
		 */
		void rotateCW(int index)
		{
			if (hasChild(index))// if has child
				if (hasChildLockedCW(index))// if child and parent locked
					rotateCW(index + 1);// rotate the child
			currentRotations[index] += rotationStep;
			if (currentRotations[index] > 360)
				currentRotations[index] -= 360;
		}

		void rotateCCW()
		{
			rotateCCW(0);
		}

		/**
		 * Mirror of rotateCW using 180-apart coupling; 90-90 gives 0, which wraps to 360.
		 */
		void rotateCCW(int index)
		{
			if (hasChild(index))// if has child
				if (hasChildLockedCCW(index))// if child and parent locked
					rotateCCW(index + 1);// rotate the child
			currentRotations[index] -= rotationStep;
			if (currentRotations[index] < 1)
				currentRotations[index] += 360;
		}

		/**
		 * Callers reach this only after hasChild is true, so index+1 is a valid cell.
		 */
		boolean hasChildLockedCW(int index)
		{
			if (index == nCells)
				System.out.println("ERROR: do not call hasChildLockedCW(int index) on the latest cell");
			if (currentRotations[index] == currentRotations[index + 1])
				return true;
			return false;
		}

		boolean hasChildLockedCCW(int index)
		{
			if (index == nCells)
				System.out.println("ERROR: do not call hasChildLockedCCW(int index) on the latest cell");
			if (abs(currentRotations[index] - currentRotations[index + 1]) == 180)
				return true;
			return false;
		}

		boolean hasChild(int index)// false for the last cell
		{
			if (index >= nCells - 1)
				return false;
			return true;
		}
	}

	/**
	 * One column of cells, ordered from cell 0, which is turned directly, to the last cell. It
	 * holds the live angles, their targets and the current turning direction.
	 */
	private class TL_Column
	{
		int				nCells;
		int[]			rotations,										// degrees
						targetRotations;
		int				targetDirection		= CW;

		TL_Column(int nCells)
		{
			this.nCells = nCells;
			rotations = new int[nCells];
			targetRotations = new int[nCells];
			for (int cell = 0; cell < nCells; cell++)
			{
				rotations[cell] = 180;
				targetRotations[cell] = 180;
			}
		}
		void set(int[] angles)// target positions
		{
			targetRotations = angles;
			calculateBestDirection();
		}
		/**
		 * Cells beyond locks.length keep their old targets.
		 */
		void set(boolean[] locks)
		{
			for (int cell = 0; cell < locks.length; cell++)
			{
				if (!locks[cell])
					targetRotations[cell] = 180;
				else
					targetRotations[cell] = 360;
			}
			calculateBestDirection();
		}

		/**
		 * Does not re-choose the direction; TL_Field.set(boolean, int, int) does that afterwards.
		 */
		void set(boolean locked, int cell)// to set one...
		{
			if (!locked)
				targetRotations[cell] = 180;
			else
				targetRotations[cell] = 360;
		}

		/**
		 * Looks at the deepest cell off target, skipping cell 0. If that cell shares its parent's
		 * angle, a CW turn would drag it along, so CCW is chosen; otherwise CW. If cells 1 onward
		 * all match, the direction is left unchanged.
		 */
		void calculateBestDirection()
		{
			for (int cell = nCells - 1; cell >= 1; cell--)
			{
				if (rotations[cell] == targetRotations[cell])
					continue;
				// find out if cell is bounded by parent
				if (isLockedByParentCW(cell))
					targetDirection = CCW;
				else
					targetDirection = CW;
				break;
			}
		}

		/**
		 * Uses the same single-step rule as calculateInstructions, but on the real angles. With
		 * step 90, angles [180,180], targets [360,360] and CW, one call moves both cells to 270.
		 * The next moves both to 360 and flips to CCW, and the third returns true.
		 */
		boolean update()
		{
			for (int cell = nCells - 1; cell >= 0; cell--)
			{
				if (targetRotations[cell] == rotations[cell])
					if (cell == 0)
						return true;// done with updating
					else
						continue;
				if (targetDirection == CW)
					rotateCW();
				else
					rotateCCW();
				if (targetRotations[cell] == rotations[cell])
				{
					if (targetDirection == CW)
						targetDirection = CCW;
					else
						targetDirection = CW;
				}
				break;
			}

			return false;
		}

		void rotateCW()
		{
			rotateCW(0);
		}

		void rotateCW(int index)
		{
			if (hasChild(index))// if has child
				if (hasChildLockedCW(index))// if child and parent locked
					rotateCW(index + 1);// rotate the child
			rotations[index] += rotationStep;
			if (rotations[index] > 360)
				rotations[index] -= 360;
		}

		void rotateCCW()
		{
			rotateCCW(0);
		}

		void rotateCCW(int index)
		{
			if (hasChild(index))// if has child
				if (hasChildLockedCCW(index))// if child and parent locked
					rotateCCW(index + 1);// rotate the child
			rotations[index] -= rotationStep;
			if (rotations[index] < 1)
				rotations[index] += 360;
		}

		boolean hasChild(int index)// false for the last cell
		{
			if (index >= nCells - 1)
				return false;
			return true;
		}

		boolean hasParent(int index)
		{
			if (index == 0)
				return false;
			return true;
		}

		boolean hasChildLockedCW(int index)
		{
			if (index == nCells)
				System.out.println("ERROR: do not call hasChildLockedCW(int index) on the latest cell");
			if (rotations[index] == rotations[index + 1])
				return true;
			return false;
		}

		boolean hasChildLockedCCW(int index)
		{
			if (index == nCells)
				System.out.println("ERROR: do not call hasChildLockedCCW(int index) on the latest cell");
			if (abs(rotations[index] - rotations[index + 1]) == 180)
				return true;
			return false;
		}

		/**
		 * True when the cell shares its parent's angle, so turning the parent CW drags it;
		 * calculateBestDirection relies on this.
		 */
		boolean isLockedByParentCW(int index)
		{
			if (index == 0)
				System.out.println("ERROR: do not call isLockedByParentCW(int index) on the first cell");
			if (rotations[index] == rotations[index - 1])
				return true;
			return false;
		}

		boolean isLockedByParentCCW(int index)
		{
			if (index == 0)
				System.out.println("ERROR: do not call isLockedByParentCCW(int index) on the first cell");
			if (abs(rotations[index] - rotations[index - 1]) == 180)
				return true;
			return false;
		}

		/**
		 * Changes targets only; the angles stay where they are until update runs.
		 */
		void invert()
		{
			for (int cell = 0; cell < nCells; cell++)
			{
				targetRotations[cell] += 180;
				if (targetRotations[cell] > 360)
					targetRotations[cell] -= 360;
			}

		}
	}
}
