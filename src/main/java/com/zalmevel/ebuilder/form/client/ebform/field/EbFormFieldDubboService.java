/*
 * Contract for reading, saving and copying form fields and their options for an object or app,
 * each call taking the acting SimpleEmployee; field-level results come back as EbFormField or
 * Field, wrapped in WeaResult for the write and copy operations.
 */
package com.zalmevel.ebuilder.form.client.ebform.field;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.bean.ebform.entity.field.FieldParam;
import com.zalmevel.ebuilder.form.client.ebform.field.entity.CopyFieldParam;
import com.zalmevel.ebuilder.form.client.ebform.field.entity.EbuilderFieldInfoVo;
import com.zalmevel.ebuilder.form.client.ebform.field.entity.InitEbuilderBrowserParam;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbFormFieldDubboService {
    /**
     * 获取ebform field表中字段
     */
    List<EbFormField> getList(FieldParam requestParam, SimpleEmployee employee);

    /**
     * 查询获取ebform字段，包含表单控件字段
     *
     * @param requestParam 请求参数
     * @param employee     employee
     */
    List<Field> getFieldList(FieldParam requestParam, SimpleEmployee employee);

    /**
     * The default implementation answers an immutable empty list for this call, not null.
     */
    List<EditableComponent> listImportComponentByObjId(Long objId,SimpleEmployee user);

    /**
     * The id parameter is called formSettingId here but objId in the default implementation; only
     * its position binds.
     */
    WeaResult<Boolean> saveFormField(Long formSettingId, List<EbFormField> ebFormFields, SimpleEmployee user);

    /**
     * 获取字段详情
     */
    WeaResult<EbFormField> copyField(CopyFieldParam param, SimpleEmployee employee);

    /**
     * 批量查询字段详情
     */
    WeaResult<Map<Long, EbFormField>> copyFields(List<CopyFieldParam> param, SimpleEmployee employee);

    /**
     * Raw WeaResult gives callers no payload type, so reading its data needs a cast.
     */
    WeaResult initEbuilderBrowserFieldRelateForm(InitEbuilderBrowserParam initEbuilderBrowserParam, SimpleEmployee user);

    /**
     * 获取字段下拉的字段
     */
    List<EbuilderFieldInfoVo> getEbuilderFieldBySformId(Long appId, Long sformId, SimpleEmployee user);

    /**
     * 查询表单字段选项
     */
    Map<Long, List<FieldOption>> getFieldOptionByFieldIds(FieldOptionParam fieldOptionParam, SimpleEmployee employee);
}
