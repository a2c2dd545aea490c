package work.constraints;

import java.util.ArrayList;
import java.util.List;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * This class is the top level controller for a constraint.  It listens for changes from the
 * {@link ConstraintTracker}, and determines which work specs need constraint resolution.
 *
 */

@SuppressWarnings("ConstantConditions")
public abstract class ConstraintController implements androidx.work.impl.constraints.ConstraintListener {

    // Internal State
    private final List matchingIds = new ArrayList<String>();

    private ConstraintListener listener;
    private ConstraintTracker tracker;
    /**
     * Last value from the tracker. It is null until the first callback, and notifyListener treats
     * null as constrained.
     */
    private Object currentValue;

    ConstraintController(ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * @param workSpec The incoming work spec
     * @return {@code true} If this constraint needs to track this work spec
     */
    abstract boolean matchesWorkSpec(WorkSpec workSpec);

    /**
     * @param currentState The current state to check. This is guaranteed to be
     *                     non-{@code null}.
     * @return The current state of constraint.
     */
    abstract boolean isConstrainedState(Object currentState);

    /**
     * Tracker callback: store the value first, then report it to the listener.
     */
    @Override
    public void onConstraintChanged(Object currentState) {
        currentValue = currentState;
        notifyListener(listener, currentValue);
    }

    /**
     * True only once a value has arrived, that value is constrained, and the id is tracked.
     */
    public boolean isTrackingId(String workSpecId) {
        return currentValue != null && isConstrainedState(currentValue)
                && matchingIds.contains(workSpecId);
    }

    /**
     * Replaces the information this Constraint is tracking for the provided collection of
     * work specs.
     *
     * @param workSpecs The new list of workSpecs to track.
     */
    public void replaceTrackedItems(Iterable workSpecs) {
        // Replaces rather than merges; ids from earlier calls are dropped first.
        matchingIds.clear();
        // Track only the work specs matching this constraint.
        for (WorkSpec workSpec : (Iterable<WorkSpec>) workSpecs) {
            if (matchesWorkSpec(workSpec)) {
                matchingIds.add(workSpec.id);
            }
        }

        // An empty match set detaches from the tracker. Otherwise it attaches, again on every call
        // that matches.
        if (matchingIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }

        notifyListener(listener, currentValue);
    }

    /**
     * Removes all the work specs for the currently tracked constraint
     */
    public void clearTrackedItems() {
        // When nothing is tracked, the tracker is left untouched.
        if (!matchingIds.isEmpty()) {
            matchingIds.clear();
            tracker.removeListener(this);
        }
    }

    public void setListener(ConstraintListener constraintListener) {
        // Setting the same listener again sends no extra notification.
        if (listener != constraintListener) {
            listener = constraintListener;
            notifyListener(listener, currentValue);
        }
    }

    private void notifyListener(ConstraintListener listener, Object newState) {
        if (matchingIds.isEmpty() || listener == null) {
            // Nothing to notify listener
            return;
        }

        // A null state counts as unmet, so matching work is held back until a first value arrives.
        if (newState == null || isConstrainedState(newState)) {
            listener.onConstraintsUnmet(matchingIds);
        } else {
            listener.onConstraintsMet(matchingIds);
        }
    }

    /**
     * A Listener for the current status of the constraints.
     */
    public interface ConstraintListener {

        void onConstraintsMet(List workSpecs);

        void onConstraintsUnmet(List workSpecs);
    }
}
