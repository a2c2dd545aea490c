package work.constraints;

import android.content.Context;
import android.os.Build;

import l0.j_2;
import l0.k_2;

import t0.p_2;

/**
 * This controller is based on the current system connectivity provided by {@link r0.h_2}.
 * It checks that the current network is connected and not roaming.
 *
 */

public class NetworkNotRoamingController extends ConstraintController {

    private static final String LOG_TAG = j_2.f("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, v0.a_2 taskExecutor) {
        super(r0.h_2.c(context, taskExecutor).d());
    }

    @Override
    boolean matchesWorkSpec(p_2 workSpec) {
        // Tracks only work specs whose network type is NOT_ROAMING.
        return workSpec.j.b() == k_2.NOT_ROAMING;
    }

    @Override
    boolean isConstrainedState(Object currentState) {
        return isConstrainedNetwork((p0.b_2) currentState);
    }

    boolean isConstrainedNetwork(p0.b_2 capabilities) {
        // Before API 24, only a() decides and a log line is written. From 24, both a() and c()
        // must hold.
        if (Build.VERSION.SDK_INT < 24) {
            j_2.c().a(LOG_TAG, "Not-roaming network constraint is not supported before API 24, "
                    + "only checking for connected state.");
            return !capabilities.a();
        } else {
            return !capabilities.a() || !capabilities.c();
        }
    }
}
