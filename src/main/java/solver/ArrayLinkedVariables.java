/*
 * Stores one row's sparse coefficients as a linked list threaded through three parallel arrays:
 * variables holds a variable id, values its coefficient, and next the slot of the following entry.
 * nextAvailable is the head of this list. Insertions keep the entries in ascending id order. Each
 * insertion or removal also updates the variable's usageInRowCount and its row membership through
 * addToRow and removeFromRow. Free slots are tracked through lastAvailable and removeUnused, and
 * the arrays double when no slot is free. Ids are turned back into variable objects through the
 * shared cache's mIndexedVariables.
 */
package solver;

import java.util.Arrays;

public class ArrayLinkedVariables implements ArrayRow.ArrayRowVariables {
    /**
     * add treats coefficients whose magnitude is under 0.001 as zero. put does not use this, so
     * put keeps a value such as 0.0005.
     */
    private static float EPSILON = 0.001f;
    /**
     * Number of linked entries. Every list walk also stops after this many nodes, as well as at
     * -1.
     */
    int currentSize = 0;
    private final ArrayRow arrayRow;
    private int tableSize = 8;
    /**
     * Only ever cleared, in remove, when the matching variable leaves the row.
     */
    private SolverVariable candidate = null;
    /**
     * Per slot: a variable id, its coefficient, and the index of the next slot, where -1 ends the
     * list. A slot emptied by remove holds id -1, which is what the free-slot scans look for.
     */
    private int[] variables = new int[tableSize];
    private int[] next = new int[tableSize];
    private float[] values = new float[tableSize];
    /**
     * Slot index of the list head, despite its name; -1 means the row is empty.
     */
    private int nextAvailable = -1;
    /**
     * While removeUnused is false, this is the highest slot handed out during sequential filling.
     * Once removeUnused is true, it is the slot most recently freed, which the next insertion
     * reuses if its id is -1.
     */
    private int lastAvailable = -1;
    private boolean removeUnused = false;
    protected final Cache mCache;

    ArrayLinkedVariables(ArrayRow arrayRow, Cache cache) {
        this.arrayRow = arrayRow;
        this.mCache = cache;
    }

    @Override
    public float getVariableValue(int index) {
        int counter = 0;
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            if (counter == index) {
                return values[count];
            }
            count = next[count];
            counter++;
        }
        return 0;
    }

    @Override
    public float use(ArrayRow sourceRow, boolean removeFromSystem) {
        float value = get(sourceRow.variable);
        remove(sourceRow.variable, removeFromSystem);
        ArrayRow.ArrayRowVariables variables = sourceRow.variables;
        int count = variables.getCurrentSize();
        for (int i = 0; i < count; i++) {
            SolverVariable variable = variables.getVariable(i);
            float variableValue = variables.get(variable);
            add(variable, variableValue * value, removeFromSystem);
        }

        return value;
    }

    @Override
    public final float remove(SolverVariable variable, boolean removeFromDefinition) {
        if (candidate == variable) {
            candidate = null;
        }
        if (nextAvailable == -1) {
            return 0;
        }
        int counter = 0;
        int count = nextAvailable;
        int last = -1;
        while (count != -1 && counter < currentSize) {
            if (variables[count] == variable.id) {
                // Unlinks the node: removing the head moves the head on, and otherwise the
                // previous node skips past it.
                if (count == nextAvailable) {
                    nextAvailable = next[count];
                } else {
                    next[last] = next[count];
                }
                if (removeFromDefinition) {
                    variable.removeFromRow(arrayRow);
                }
                variable.usageInRowCount--;
                currentSize--;
                variables[count] = -1;
                if (removeUnused) {
                    // Recording the freed slot lets the next insertion reuse it.
                    lastAvailable = count;
                }
                return values[count];
            }
            last = count;
            count = next[count];
            counter++;
        }

        return 0;
    }

    @Override
    public final void clear() {
        int counter = 0;
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            // Ids map back to objects through the cache, and a null entry there is skipped.
            SolverVariable solverVariable = mCache.mIndexedVariables[variables[count]];
            if (solverVariable != null) {
                solverVariable.removeFromRow(arrayRow);
            }

            count = next[count];
            counter++;
        }
        nextAvailable = -1;
        lastAvailable = -1;
        removeUnused = false;
        currentSize = 0;
    }

    @Override
    public final void put(SolverVariable variable, float value) {
        // A zero coefficient takes the variable out of the row, including its row membership.
        if (value == 0) {
            remove(variable, true);
            return;
        }
        // Empty list: the entry always takes slot 0 and becomes the head.
        if (nextAvailable == -1) {
            nextAvailable = 0;
            values[nextAvailable] = value;
            variables[nextAvailable] = variable.id;
            next[nextAvailable] = -1;
            variable.usageInRowCount++;
            variable.addToRow(arrayRow);
            currentSize++;

            if (!removeUnused) {
                lastAvailable++;
                if (lastAvailable >= variables.length) {
                    removeUnused = true;
                    lastAvailable = variables.length - 1;
                }
            }
            return;
        }
        int counter = 0;
        int count = nextAvailable;
        int last = -1;
        // Scans the whole list. An existing entry is overwritten in place. Otherwise last ends as
        // the final slot with a smaller id, the insertion point that keeps ids ascending.
        while (count != -1 && counter < currentSize) {
            int indexedVariableId = variables[count];
            if (indexedVariableId == variable.id) {
                values[count] = value;
                return;
            }
            if (indexedVariableId < variable.id) {
                last = count;
            }
            count = next[count];
            counter++;
        }
        // Picks a slot. Outside reuse mode it takes the one after lastAvailable. In reuse mode it
        // takes lastAvailable itself if that slot was freed (id -1), or else a past-the-end index
        // that sends control to the scan or growth below.
        int availableSlotIndex = (removeUnused) ? lastAvailable : -1;
        int searchCount = lastAvailable + 1;
        if (removeUnused) {
            if (variables[lastAvailable] != -1) {
                availableSlotIndex = variables.length;
            } else {
                availableSlotIndex = lastAvailable;
            }
        } else {
            availableSlotIndex = searchCount;
        }
        // Fallback: scans for a slot marked -1, only when the list has fewer entries than the
        // arrays hold.
        if (availableSlotIndex >= variables.length && currentSize < variables.length) {
            for (int i = 0; i < variables.length; i++) {
                if (variables[i] == -1) {
                    availableSlotIndex = i;
                    break;
                }
            }
        }
        // No free slot: the arrays double and the new entry takes the first new slot. Example:
        // with 8 slots all used, availableSlotIndex becomes 8, tableSize becomes 16 and
        // lastAvailable becomes 7, which the increment below moves to 8.
        if (availableSlotIndex >= variables.length) {
            availableSlotIndex = variables.length;
            tableSize *= 2;
            removeUnused = false;
            lastAvailable = availableSlotIndex - 1;
            values = Arrays.copyOf(values, tableSize);
            variables = Arrays.copyOf(variables, tableSize);
            next = Arrays.copyOf(next, tableSize);
        }
        variables[availableSlotIndex] = variable.id;
        values[availableSlotIndex] = value;
        // Links the slot after last, or makes it the new head when every existing id is larger.
        if (last != -1) {
            next[availableSlotIndex] = next[last];
            next[last] = availableSlotIndex;
        } else {
            next[availableSlotIndex] = nextAvailable;
            nextAvailable = availableSlotIndex;
        }
        variable.usageInRowCount++;
        variable.addToRow(arrayRow);
        currentSize++;
        if (!removeUnused) {
            lastAvailable++;
        }
        // A full table switches to reuse mode, so the next insertion checks lastAvailable first.
        if (currentSize >= variables.length) {
            removeUnused = true;
        }
        // Once sequential filling passes the end, lastAvailable is clamped to the final slot and
        // reuse mode starts.
        if (lastAvailable >= variables.length) {
            removeUnused = true;
            lastAvailable = variables.length - 1;
        }

    }

    @Override
    public boolean contains(SolverVariable v) {
        if (nextAvailable == -1) {
            return false;
        }
        int count = 0;
        int current = nextAvailable;
        while (current != -1 && count < currentSize) {
            if (variables[current] == v.id) {
                return true;
            }
            current = next[current];
            count++;
        }
        return false;
    }

    @Override
    public void add(SolverVariable variable, float value, boolean removeFromSystem) {
        if (value > -EPSILON && value < EPSILON) {
            // don't deal with numbers too small to matter
            return;
        }
        if (nextAvailable == -1) {
            nextAvailable = 0;
            values[nextAvailable] = value;
            variables[nextAvailable] = variable.id;
            next[nextAvailable] = -1;
            variable.usageInRowCount++;
            variable.addToRow(arrayRow);
            currentSize++;
            if (!removeUnused) {
                lastAvailable++;
                if (lastAvailable >= variables.length) {
                    removeUnused = true;
                    lastAvailable = variables.length - 1;
                }
            }
            return;
        }
        int counter = 0;
        int count = nextAvailable;
        int last = -1;
        while (count != -1 && counter < currentSize) {
            if (variables[count] == variable.id) {
                float amount = values[count] + value;
                if (amount > -EPSILON && amount < EPSILON) {
                    amount = 0;
                }
                values[count] = amount;
                if (amount == 0) {
                    if (count == nextAvailable) {
                        nextAvailable = next[count];
                    } else {
                        next[last] = next[count];
                    }
                    // The variable is detached from this row only when removeFromSystem is set;
                    // its usage count drops either way.
                    if (removeFromSystem) {
                        variable.removeFromRow(arrayRow);
                    }
                    if (removeUnused) {
                        lastAvailable = count;
                    }
                    variable.usageInRowCount--;
                    currentSize--;
                }
                return;
            }
            if (variables[count] < variable.id) {
                last = count;
            }
            count = next[count];
            counter++;
        }
        // Same slot choice, fallback scan and growth as in put.
        int availableSlotIndex = (removeUnused) ? lastAvailable : -1;
        int searchCount = lastAvailable + 1;
        if (removeUnused) {
            if (variables[lastAvailable] != -1) {
                availableSlotIndex = variables.length;
            } else {
                availableSlotIndex = lastAvailable;
            }
        } else {
            availableSlotIndex = searchCount;
        }
        if (availableSlotIndex >= variables.length && currentSize < variables.length) {
            for (int i = 0; i < variables.length; i++) {
                if (variables[i] == -1) {
                    availableSlotIndex = i;
                    break;
                }
            }
        }
        if (availableSlotIndex >= variables.length) {
            availableSlotIndex = variables.length;
            tableSize *= 2;
            removeUnused = false;
            lastAvailable = availableSlotIndex - 1;
            values = Arrays.copyOf(values, tableSize);
            variables = Arrays.copyOf(variables, tableSize);
            next = Arrays.copyOf(next, tableSize);
        }
        variables[availableSlotIndex] = variable.id;
        values[availableSlotIndex] = value;
        if (last != -1) {
            next[availableSlotIndex] = next[last];
            next[last] = availableSlotIndex;
        } else {
            next[availableSlotIndex] = nextAvailable;
            nextAvailable = availableSlotIndex;
        }
        variable.usageInRowCount++;
        variable.addToRow(arrayRow);
        currentSize++;
        if (!removeUnused) {
            lastAvailable++;
        }
        if (lastAvailable >= variables.length) {
            removeUnused = true;
            lastAvailable = variables.length - 1;
        }

    }

    @Override
    public int getCurrentSize() {
        return currentSize;
    }

    @Override
    public SolverVariable getVariable(int index) {
        int counter = 0;
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            if (counter == index) {
                return mCache.mIndexedVariables[variables[count]];
            }
            count = next[count];
            counter++;
        }
        return null;

    }

    @Override
    public final float get(SolverVariable variable) {
        int counter = 0;
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            if (variables[count] == variable.id) {
                return values[count];
            }
            count = next[count];
            counter++;
        }
        return 0;
    }

    @Override
    public void divideByAmount(float amount) {
        int counter = 0;
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            values[count] /= amount;
            count = next[count];
            counter++;
        }

    }

    @Override
    public void invert() {
        int counter = 0;
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            values[count] *= -1;
            count = next[count];
            counter++;
        }

    }

    @Override
    public String toString() {
        int counter = 0;
        String returnValue = "";
        int count = nextAvailable;
        while (count != -1 && counter < currentSize) {
            returnValue += " -> ";
            returnValue += values[count] + " : ";
            returnValue += mCache.mIndexedVariables[variables[count]];
            count = next[count];
            counter++;
        }
        return returnValue;
    }
}
