// Stand-in for EsbEbuilderUtil of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.eb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import java.util.List;
import java.util.Map;

public class EsbEbuilderUtil {
    public static List<JSONObject> dealJsonData(List<Field> arg0, Map<String,List<FieldValue>> arg1, Object arg2) {
        return null;
    }
}
