package com.zalmevel.ebuilder.form.core.domain.batch;

import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import java.util.List;

import lombok.Data;

@Data
public class ImportOptionEntity {

    private ImportOptionEntity addOption;
    private boolean autoAdd;
    private Integer dataOperateType;
    private Integer dataType;
    private String itemMap;
    private Long objId;
    private boolean remember;
    private boolean saved;
    private List<Object> updateConditions;
    private ImportOptionEntity updateOption;
    private String user;
}
