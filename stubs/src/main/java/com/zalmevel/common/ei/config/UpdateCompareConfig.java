/*
 * Stand-in for the platform export-import (ei) library: UpdateCompareConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * Which rows an update compares: those meeting the condition (all when there is none).
 */
@Data
public class UpdateCompareConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private EiSimpleConditionBean condition;

    @SuppressWarnings("unchecked")
    public boolean meetCondition(Map record) {
        return condition == null || EiSimpleConditionUtils.recordMeetCondition(record, condition);
    }

    private String useStrict;
    private String noIdm;
}
