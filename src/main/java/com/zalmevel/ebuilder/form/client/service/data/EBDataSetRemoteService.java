package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * 数据集远程服务
 */

public interface EBDataSetRemoteService {

    /**
     * 保存表单数据
     */
    WeaResult<Map<String, Object>> saveFormData(Map<String, Object> datajson);

    /**
     * 表单字段值改变
     * @param fieldId 字段ID
     * @param formData 表单数据
     * @param employee 当前用户信息
     * @return 转换字段数据集
     */
    Map<String, Object> eventChange(Long fieldId, Map<String, Object> formData, SimpleEmployee employee);
}
