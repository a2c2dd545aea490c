package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * This controller is based on the current system connectivity provided by {@link Trackers}.
 * It checks the metered network constraint.
 *
 */
public class NetworkMeteredController extends ConstraintController {

    private static final String LOG_TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        // Tracks only work specs whose network type is METERED.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrainedState(Object currentState) {
        return isConstrainedNetwork((NetworkState) currentState);
    }

    boolean isConstrainedNetwork(NetworkState capabilities) {
        // Before API 26, only isConnected() decides and a log line is written. From 26, both
        // isConnected() and isMetered() must hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(LOG_TAG,
                    "Metered network constraint is not supported before API 26, only checking for "
                            + "connected state.");
            return !capabilities.isConnected();
        } else {
            return !capabilities.isConnected() || !capabilities.isMetered();
        }
    }
}
