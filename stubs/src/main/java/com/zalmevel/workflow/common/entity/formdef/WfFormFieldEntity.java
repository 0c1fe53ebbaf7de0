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
    private String fieldDbType;
    private String detailDes;
    private String dataSource;
    private Long dataSourceId;
    private Long formId;
    private Long complexId;
    private String nativeType;
    private Boolean complex;
    private List<WfFormFieldEntity> subFields;
    private Map<String,Object> otherParams;
    private CharSequence name;
    private String fieldType;
    private boolean delete;
    private String fieldLabel;
    private boolean detail;
    private boolean required;
    private String layoutDetail;
    /** The form of the field's sub form. */
    private Object sFormId;

    public void setsFormId(Object sFormId) {
        this.sFormId = sFormId;
    }
}
