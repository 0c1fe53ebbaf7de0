// Stand-in for JsonUtils of the platform framework (not in this repository); members as the parts use them.
package com.zalmevel.framework.common.util;

import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;

public class JsonUtils {
    public static Object parseList(String arg0, Class<AssociationGroupVO> arg1) {
        return null;
    }
}
