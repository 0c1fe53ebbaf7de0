// Stand-in for JSONObject of the platform common library (common.security) (not in this repository); members as the parts use them.
package com.zalmevel.common.security.json;

import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;

public class JSONObject {
    public static void fromObject(PhysicalData arg0) {
        
    }
}
