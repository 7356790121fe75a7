// Stand-in for the base-services app's attendance file query parameters.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileQueryParam {

    public static final String baseProperties = "id,boid,firstbsed";

    private Set<Long> setBoIds;

    private String properties;

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
