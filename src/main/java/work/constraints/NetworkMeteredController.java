package work.constraints;

import android.content.Context;
import android.os.Build;

import l0.j_2;
import l0.k_2;

import t0.p_2;

/**
 * This controller is based on the current system connectivity provided by {@link r0.h_2}.
 * It checks the metered network constraint.
 *
 */
public class NetworkMeteredController extends ConstraintController {

    private static final String LOG_TAG = j_2.f("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, v0.a_2 taskExecutor) {
        super(r0.h_2.c(context, taskExecutor).d());
    }

    @Override
    boolean matchesWorkSpec(p_2 workSpec) {
        // Tracks only work specs whose network type is METERED.
        return workSpec.j.b() == k_2.METERED;
    }

    @Override
    boolean isConstrainedState(Object currentState) {
        return isConstrainedNetwork((p0.b_2) currentState);
    }

    boolean isConstrainedNetwork(p0.b_2 capabilities) {
        // Before API 26, only a() decides and a log line is written. From 26, both a() and b()
        // must hold.
        if (Build.VERSION.SDK_INT < 26) {
            j_2.c().a(LOG_TAG,
                    "Metered network constraint is not supported before API 26, only checking for "
                            + "connected state.");
            return !capabilities.a();
        } else {
            return !capabilities.a() || !capabilities.b();
        }
    }
}
