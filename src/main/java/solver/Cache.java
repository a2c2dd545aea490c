package solver;

/**
 * Shared lookup from a variable id to its SolverVariable.
 */
public class Cache {
    /**
     * Indexed by SolverVariable.id. A row stores only ids and maps them back through this array.
     */
    public SolverVariable[] mIndexedVariables = new SolverVariable[32];
}
