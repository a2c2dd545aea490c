package work.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskExecutor executor = new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor());

    private static WorkSpec spec(String id, NetworkType type) {
        WorkSpec spec = new WorkSpec(id, "com.example.SyncWorker");
        spec.constraints = new Constraints.Builder().setRequiredNetworkType(type).build();
        return spec;
    }

    @Test
    public void readmeExample() {
        Context context = RuntimeEnvironment.getApplication();
        TaskExecutor executor = new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor());
        WorkSpec sync = new WorkSpec("sync", "com.example.SyncWorker");
        sync.constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        WorkSpec backup = new WorkSpec("backup", "com.example.BackupWorker");
        backup.constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build();
        NetworkConnectedController controller = new NetworkConnectedController(context, executor);
        controller.replaceTrackedItems(Arrays.asList(sync, backup));
        String[] last = new String[1];
        controller.setListener(new ConstraintController.ConstraintListener() {
            @Override public void onConstraintsMet(List ids) { last[0] = "met " + ids; }
            @Override public void onConstraintsUnmet(List ids) { last[0] = "unmet " + ids; }
        });
        controller.onConstraintChanged(new NetworkState(true, true, false, true));
        assertEquals("met [sync]", last[0]);
        controller.onConstraintChanged(new NetworkState(false, false, false, true));
        assertEquals("unmet [sync]", last[0]);
    }

    @Test
    public void eachControllerNeedsConnectionPlusItsOwnCondition() {
        // NetworkState(connected, validated, metered, notRoaming)
        NetworkConnectedController connected = new NetworkConnectedController(context, executor);
        assertFalse(connected.isConstrainedNetwork(new NetworkState(true, true, false, false)));
        assertTrue(connected.isConstrainedNetwork(new NetworkState(true, false, true, true)));
        assertTrue(connected.isConstrainedNetwork(new NetworkState(false, true, true, true)));

        NetworkMeteredController metered = new NetworkMeteredController(context, executor);
        assertFalse(metered.isConstrainedNetwork(new NetworkState(true, false, true, false)));
        assertTrue(metered.isConstrainedNetwork(new NetworkState(true, true, false, true)));
        assertTrue(metered.isConstrainedNetwork(new NetworkState(false, true, true, true)));

        NetworkNotRoamingController notRoaming = new NetworkNotRoamingController(context, executor);
        assertFalse(notRoaming.isConstrainedNetwork(new NetworkState(true, false, false, true)));
        assertTrue(notRoaming.isConstrainedNetwork(new NetworkState(true, true, true, false)));
        assertTrue(notRoaming.isConstrainedNetwork(new NetworkState(false, true, true, true)));
    }

    @Test
    public void replaceTrackedItemsDropsEarlierIds() {
        NetworkMeteredController controller = new NetworkMeteredController(context, executor);
        controller.replaceTrackedItems(Collections.singletonList(spec("old", NetworkType.METERED)));
        controller.replaceTrackedItems(Collections.singletonList(spec("new", NetworkType.METERED)));
        controller.onConstraintChanged(new NetworkState(false, false, false, false));
        assertFalse(controller.isTrackingId("old"));
        assertTrue(controller.isTrackingId("new"));
    }
}
