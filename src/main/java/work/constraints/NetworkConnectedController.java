package work.constraints;

import android.content.Context;
import android.os.Build;

import l0.k_2;

import t0.p_2;

/**
 * This controller is based on the current system connectivity provided by {@link r0.h_2}.
 * The constraint is met when there is a connection available.
 *
 */

public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(Context context, v0.a_2 taskExecutor) {
        super(r0.h_2.c(context, taskExecutor).d());
    }

    @Override
    boolean matchesWorkSpec(p_2 workSpec) {
        // Tracks only work specs whose network type is CONNECTED.
        return workSpec.j.b() == k_2.CONNECTED;
    }

    @Override
    boolean isConstrainedState(Object currentState) {
        return isConstrainedNetwork((p0.b_2) currentState);
    }

    boolean isConstrainedNetwork(p0.b_2 capabilities) {
        // From API 26 both a() and d() must hold. Below that, only a() decides.
        if (Build.VERSION.SDK_INT >= 26) {
            return !(capabilities.a() && capabilities.d());
        } else {
            // Only check for the connected state.
            return !capabilities.a();
        }
    }
}
