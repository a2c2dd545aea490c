// Stand-in for the Mobile Ads initialization status (R0.b_2): adapter names mapped to ready flags.
package R0;

import java.util.Collections;
import java.util.Map;

public class b_2 {
    private final Map<String, Boolean> adapterReady;

    public b_2(Map<String, Boolean> adapterReady) {
        this.adapterReady = Collections.unmodifiableMap(adapterReady);
    }

    /** Adapter class name -> whether that adapter is ready. */
    public Map<String, Boolean> getAdapterStatusMap() {
        return adapterReady;
    }
}
