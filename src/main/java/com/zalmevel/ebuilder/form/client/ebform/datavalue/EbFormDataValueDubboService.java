/*
 * Contract for reading stored field values: one method answers a Long-keyed map of
 * string-to-string maps, the other a list of IdName pairs for a single field.
 */
package com.zalmevel.ebuilder.form.client.ebform.datavalue;

import com.zalmevel.ebuilder.form.bean.ebform.entity.IdName;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbFormDataValueDubboService {
    //获取冗余数据
    Map<Long, Map<String, String>> getFieldRedundancys(Long appId, List<Long> formDataIds,
                                                       List<Long> redundantFieldIds, SimpleEmployee user);

    //获取指定字段所有的数据值
    List<IdName> getFieldDataValue(Long appId, Long formFieldId, List<String> dataIds, SimpleEmployee user);
}
