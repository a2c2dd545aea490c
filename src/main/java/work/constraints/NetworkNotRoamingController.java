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
 * It checks that the current network is connected and not roaming.
 *
 */

public class NetworkNotRoamingController extends ConstraintController {

    private static final String LOG_TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        // Tracks only work specs whose network type is NOT_ROAMING.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrainedState(Object currentState) {
        return isConstrainedNetwork((NetworkState) currentState);
    }

    boolean isConstrainedNetwork(NetworkState capabilities) {
        // Before API 24, only isConnected() decides and a log line is written. From 24, both
        // isConnected() and isNotRoaming() must hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(LOG_TAG, "Not-roaming network constraint is not supported before API 24, "
                    + "only checking for connected state.");
            return !capabilities.isConnected();
        } else {
            return !capabilities.isConnected() || !capabilities.isNotRoaming();
        }
    }
}
