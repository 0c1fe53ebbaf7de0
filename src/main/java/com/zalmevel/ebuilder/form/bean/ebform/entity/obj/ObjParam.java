package com.zalmevel.ebuilder.form.bean.ebform.entity.obj;

import lombok.Data;
import java.util.List;

@Data
public class ObjParam {
    // AUTOFILLED
    private Long id;

    private Long appId;

    private List<Integer> deleteType;

    private String tableType;

    private List<Long> ids;

    private List<Long> appIds;

    private List<Long> formIds;

    private List<String> selectColumnNames;
}
