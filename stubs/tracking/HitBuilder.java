// Stand-in for the analytics library's screen-view hit builder.
package tracking;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilder {
    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        return hit;
    }
}
