/*
 * Declares two operations that each take a request parameter object and the acting SimpleEmployee
 * and wrap their answer in WeaResult.
 */
package com.zalmevel.ebuilder.form.client.ebform.consumer;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.ebform.consumer.entity.CallBackAfterCreatObjByExcelParam;
import com.zalmevel.ebuilder.form.client.ebform.consumer.entity.GetPhysicalTableDataForFormLayoutParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbFormConsumerInterface {
    /**
     * Payload is a loose string-keyed map of objects, so callers read entries by key.
     */
    WeaResult<Map<String, Object>>  callBackAfterCreatObjByExcel(CallBackAfterCreatObjByExcelParam callBackAfterCreatObjByExcelParam, SimpleEmployee user);
    /**
     * Payload maps each string key to a list of string-keyed row maps.
     */
    WeaResult< Map<String, List<Map<String, Object>>>>getPhysicalTableDataForFormLayout(GetPhysicalTableDataForFormLayoutParam getPhysicalTableDataForFormLayoutParam, SimpleEmployee user);
}
