package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.query.SimpleQueryDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 *
 * 远程调用的简单数据服务
 */

public interface RemoteSimpleDataService {

    /**
     * 远程调用的简单查询方法
     * @param dto 查询语句与参数组合
     * @return 参数以及对应值的返回
     */
    @Deprecated
    Map<String, Object> getDatasBySimpleCondition(SimpleQueryDto dto);

    /**
     * 远程调用的保存数据
     * @param ebDataChangeReqDto 保存表单实体参数
     * @return 返回保存结果封装实体
     */
    EBDataChangeResult saveFormData(EBDataChangeReqDto ebDataChangeReqDto);

    /**
     * 远程调用的更新数据
     * @param ebDataChangeReqDto 保存表单实体参数
     * @return 返回更新结果封装实体
     */
    EBDataChangeResult updateFormData(EBDataChangeReqDto ebDataChangeReqDto);

    /**
     * 远程调用的查询数据接口
     * @param objId 表单ID
     * @param formDataSearchEntity 查询封装实体
     * @param employee 当前用户信息
     * @return 返回对应表单数据集合
     */
    WeaResult<List<FormData>> listDataBySearchEntity(Long objId, FormDataSearchEntity formDataSearchEntity, SimpleEmployee employee);
}
