// Stand-in for WfFormFieldEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.formdef;

import lombok.Data;
import com.zalmevel.workflow.common.constant.formdef.WfFieldTypeTag;
import java.util.List;
import java.util.Map;

@Data
public class WfFormFieldEntity {
    private Long id;
    private List<WfFieldTypeTag> fieldTags;
    private Long detailTableId;
    private Object fieldDbType;
    private Object detailDes;
    private Object dataSource;
    private Object dataSourceId;
    private Long formId;
    private Object complexId;
    private String nativeType;
    private Boolean complex;
    private List<WfFormFieldEntity> subFields;
    private Map<String,Object> otherParams;
    private CharSequence name;
    private String fieldType;
    private boolean delete;
    private Object fieldLabel;

    public void setsFormId(Object arg0) {
        
    }
}
