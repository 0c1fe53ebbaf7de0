package com.zalmevel.ebuilder.form.client.service.form;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.dto.layout.multiple.FormLayoutMultipleCopyDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.param.FormTableParam;
import com.zalmevel.common.form.param.layout.multiple.FormLayoutMultipleCopyParam;
import com.zalmevel.common.form.param.table.FormTableDeleteParam;
import com.zalmevel.common.form.param.table.FormTableSaveParam;
import com.zalmevel.common.form.param.table.FormTableUpdateParam;
import com.zalmevel.common.form.result.form.table.FormTableDeleteResult;
import com.zalmevel.common.form.result.form.table.FormTableSaveResult;
import com.zalmevel.common.form.result.form.table.FormTableUpdateResult;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * 远程e-builder表单内置接口对应接口服务
 */
public interface RemoteEBFormApiService {

    /**
     * 根据检索实体查询满足条件的表单字段元数据
     *
     * @param formFieldSearchEntity 检索实体类
     * @param user                  当前登录用户
     * @return 满足条件的表单字段元数据集合
     */
    List<FormField> listFormFieldBySearchEntity(FormFieldSearchEntity formFieldSearchEntity, SimpleEmployee user);


    /**
     * 根据fieldID和formID获取字段的可选项
     *
     * @param fieldId 表单字段Id
     * @param formId  表单Id
     * @param user    当前登录用户
     * @return 字段可选项集合
     */
    List<FieldOption> listFieldOptionByFieldIdAndFormId(Long fieldId, Long formId, SimpleEmployee user);



    /**
     * 获取表单数据
     *
     * @param searchEntity 搜索实体类
     * @param user         当前操作用户
     * @return 满足条件的数据list
     */
    List<FormData> listFormDataBySearchEntity(FormDataSearchEntity searchEntity, SimpleEmployee user);


    /**
     * 列表查询符合条件的表单数据
     *
     * @param param
     * @param user
     * @return
     */
    List<FormTableDto> listFormTable(FormTableParam param, SimpleEmployee user);

    /**
     * 根据复杂控件Id查询所属字段
     *
     * @param complexId
     * @param user
     */
    List<FormField> listFormFieldByComplexId(Long complexId, SimpleEmployee user);

    /**
     * 批量插入表单数据
     *
     * @param formTableSaveParam
     * @param user
     */
    FormTableSaveResult saveFormTable(FormTableSaveParam formTableSaveParam, SimpleEmployee user);

    /**
     * 批量复制行状态的数据
     *
     * @param formLayoutMultipleCopyParam 参数
     * @param user                        用户信息
     * @return 复制数据的id
     */
    FormLayoutMultipleCopyDto batchCopyByParam(FormLayoutMultipleCopyParam formLayoutMultipleCopyParam, SimpleEmployee user);


    /**
     * 批量更新状态的数据
     *
     * @param formLayoutMultipleList 参数
     * @param user                   用户信息
     */
    void batchUpdate(List<FormLayoutMultiple> formLayoutMultipleList, SimpleEmployee user);

    /**
     * 根据id更新状态
     *
     * @param ids
     * @param state
     * @param user
     */
    void batchUpdateIsDelete(List<Long> ids, Integer state, SimpleEmployee user);


    /**
     * 根据行号批量删除表单数据
     *
     * @param formTableDeleteParam 批量删除参数
     * @param user                 当前代理人
     */
    FormTableDeleteResult deleteFormTable(FormTableDeleteParam formTableDeleteParam, SimpleEmployee user);

    /**
     * 根据行号批量更新表单数据
     *
     * @param formTableUpdateParam 批量更新参数
     * @param user                 当前代理人
     */
    FormTableUpdateResult batchUpdateFormTable(FormTableUpdateParam formTableUpdateParam, SimpleEmployee user);
}
