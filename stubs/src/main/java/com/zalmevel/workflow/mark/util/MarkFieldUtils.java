// Stand-in for MarkFieldUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public class MarkFieldUtils {
    public MarkSdkFieldValueEntity dealMarkFieldToTop(MarkSdkFieldValueEntity arg0) {
        return null;
    }
    public List<MarkFieldEntity> getMarkFieldEntityList(Long arg0, Long arg1, WeaUser arg2) {
        return null;
    }
    public void setMarkFieldShowValue(MarkDefEntity arg0, LocalDateTime arg1, MarkInfoEntity arg2, int arg3, Map<String,MarkSdkFieldValueEntityDto> arg4) {
        
    }
}
