package solver;

/**
 * A row of the solver: the variable it defines and the coefficients of its other variables.
 */
public class ArrayRow {
    /**
     * The variable this row defines. ArrayRowVariables.use substitutes it in other rows.
     */
    SolverVariable variable = null;
    /**
     * This is set in the constructor and bound to this row, so ArrayRowVariables.use can
     * substitute this row's variable elsewhere.
     */
    public ArrayRowVariables variables;

    public ArrayRow(Cache cache) {
        // The cache maps stored ids back to variables, so every row of one system must get the
        // same Cache.
        variables = new ArrayLinkedVariables(this, cache);
    }

    /**
     * The coefficients of a row, one per variable.
     */
    public interface ArrayRowVariables {
        int getCurrentSize();

        SolverVariable getVariable(int index);

        float getVariableValue(int index);

        boolean contains(SolverVariable variable);

        float get(SolverVariable variable);

        void put(SolverVariable variable, float value);

        void add(SolverVariable variable, float value, boolean removeFromSystem);

        float remove(SolverVariable variable, boolean removeFromDefinition);

        float use(ArrayRow definition, boolean removeFromSystem);

        void clear();

        void divideByAmount(float amount);

        void invert();
    }
}
