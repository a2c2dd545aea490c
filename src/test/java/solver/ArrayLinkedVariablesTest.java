package solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ArrayLinkedVariablesTest {
    private final Cache cache = new Cache();

    private SolverVariable variable(int id) {
        SolverVariable v = new SolverVariable();
        v.id = id;
        cache.mIndexedVariables[id] = v;
        return v;
    }

    @Test
    public void readmeExample() {
        Cache cache = new Cache();
        SolverVariable x = new SolverVariable();
        SolverVariable y = new SolverVariable();
        x.id = 1;
        y.id = 2;
        cache.mIndexedVariables[x.id] = x;
        cache.mIndexedVariables[y.id] = y;
        ArrayRow row = new ArrayRow(cache);
        row.variables.put(y, 3f);
        row.variables.add(x, 2f, true);
        row.variables.put(y, 5f);
        float removed = row.variables.remove(x, true);
        assertEquals(2f, removed, 0f);
        assertEquals(1, row.variables.getCurrentSize());
        assertSame(y, row.variables.getVariable(0));
        assertEquals(5f, row.variables.get(y), 0f);
        assertFalse(row.variables.contains(x));
    }

    @Test
    public void reusesFreedSlotThenGrowsPastEightKeepingIdOrder() {
        ArrayRow row = new ArrayRow(cache);
        for (int id = 1; id <= 8; id++) {
            row.variables.put(variable(id), id);
        }
        row.variables.remove(cache.mIndexedVariables[1], true);
        row.variables.put(variable(9), 9);
        row.variables.put(variable(10), 10);
        row.variables.add(cache.mIndexedVariables[1], 1, true);
        assertEquals(10, row.variables.getCurrentSize());
        for (int i = 0; i < 10; i++) {
            assertEquals(i + 1, row.variables.getVariable(i).id);
            assertEquals(i + 1, row.variables.getVariableValue(i), 0f);
        }
    }

    @Test
    public void removeUnlinksAVariableBehindTheHead() {
        ArrayRow row = new ArrayRow(cache);
        for (int id = 1; id <= 3; id++) {
            row.variables.put(variable(id), id);
        }
        assertEquals(2f, row.variables.remove(cache.mIndexedVariables[2], true), 0f);
        assertEquals(3, row.variables.getVariable(1).id);
    }

    @Test
    public void useSubstitutesTheSourceRowVariable() {
        SolverVariable x = variable(0);
        SolverVariable y = variable(1);
        SolverVariable z = variable(2);
        ArrayRow row = new ArrayRow(cache);
        row.variables.put(x, 2f);
        row.variables.put(z, 1f);
        ArrayRow source = new ArrayRow(cache);
        source.variable = x;
        source.variables.put(y, 3f);
        assertEquals(2f, row.variables.use(source, true), 0f);
        assertEquals(" -> 6.0 : " + y + " -> 1.0 : " + z, row.variables.toString());
        assertFalse(x.rows.contains(row));
    }
}
