// Stand-in for MarkSdkUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import java.util.HashMap;
import java.util.Map;

public class MarkSdkUtils {
    public Map<String, Object> generateOrRelaceMark(MarkInfoEntity arg0, Map<String,MarkSdkFieldValueEntityDto> arg1, HashMap<Object,Object> arg2, Map<String,Object> arg3) {
        return null;
    }
    public String generateMark(MarkInfoEntity arg0, Map<String,MarkSdkFieldValueEntityDto> arg1, Map<String,Object> arg2) {
        return null;
    }
    public String replaceMark(MarkInfoEntity arg0, Map<String,MarkSdkFieldValueEntityDto> arg1, Map<String,Object> arg2) {
        return null;
    }
}
