package com.zalmevel.ebuilder.form.bean.ebform.entity.obj;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.List;

@Data
public class ObjParam extends EBBaseEntity {
    private Long appId;

    private String tableType;

    private List<Long> ids;

    private List<Long> appIds;

    private List<Long> formIds;

    private List<String> selectColumnNames;
}
