package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * This controller is based on the current system connectivity provided by {@link Trackers}.
 * The constraint is met when there is a connection available.
 *
 */

public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        // Tracks only work specs whose network type is CONNECTED.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isConstrainedState(Object currentState) {
        return isConstrainedNetwork((NetworkState) currentState);
    }

    boolean isConstrainedNetwork(NetworkState capabilities) {
        // From API 26 both isConnected() and isValidated() must hold. Below that, only
        // isConnected() decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(capabilities.isConnected() && capabilities.isValidated());
        } else {
            // Only check for the connected state.
            return !capabilities.isConnected();
        }
    }
}
