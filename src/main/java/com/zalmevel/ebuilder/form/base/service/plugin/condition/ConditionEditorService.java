package com.zalmevel.ebuilder.form.base.service.plugin.condition;

import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * @Description 条件编辑器服务类
 */
public interface ConditionEditorService {

    /**
     * @Description 根据配置id获取条件编辑器配置
     */
    ConditionEditor getById(Long id, String isCopy, SimpleEmployee currentEmployee);

    /**
     * @Description 根据配置id获取条件编辑器配置
     */
    ConditionEditor getById(Long id, SimpleEmployee currentEmployee);

    /**
     * @Description 获取目标字段
     */
    List<Map<String, Object>> getTargetFields(Long targetId, SimpleEmployee currentEmployee);

    /**
     * @Description 获取虚拟表单字段
     */
    List<Map<String, Object>> getVirtualFormTargetFields(Long virtualFormId, SimpleEmployee currentEmployee);

    /**
     * @Description 保存返回结果
     */
    ConditionEditor saveOrUpdate(ConditionEditorBsRequest conditionEditorBsRequest, SimpleEmployee currentEmployee);

    /**
     * @Description 删除
     */
    void delete(ConditionEditorDelBsRequest conditionEditorDelBsRequest, SimpleEmployee currentEmployee);
}
