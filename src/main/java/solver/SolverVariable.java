package solver;

import java.util.ArrayList;

/**
 * A variable of the solver. Rows refer to it by id.
 */
public class SolverVariable {
    /**
     * Index of this variable in Cache.mIndexedVariables, -1 until assigned.
     */
    public int id = -1;
    /**
     * How many rows hold this variable.
     */
    public int usageInRowCount = 0;
    /**
     * The rows this variable is used in, each at most once.
     */
    final ArrayList<ArrayRow> rows = new ArrayList<>();

    /**
     * Because of contains, adding a row twice has no effect. usageInRowCount is not changed here.
     */
    public final void addToRow(ArrayRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    /**
     * Removes the one entry. A row not in the list is ignored.
     */
    public final void removeFromRow(ArrayRow row) {
        rows.remove(row);
    }
}
