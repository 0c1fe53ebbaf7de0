/*
 * Implements EbFormFieldDubboService without real lookups: each method ignores its arguments, and
 * all but two return null. listImportComponentByObjId and getEbuilderFieldBySformId instead return
 * Collections.emptyList(), so the same caller may see null from one method and an empty list from
 * another and must handle both cases.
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DefaultEbFormFieldDubboService implements EbFormFieldDubboService {
    @Override
    public List<EbFormField> getList(FieldParam fieldParam, SimpleEmployee employee) {
        return null;
    }

    @Override
    public List<Field> getFieldList(FieldParam fieldParam, SimpleEmployee employee) {
        return null;
    }

    @Override
    public Map<Long, List<FieldOption>> getFieldOptionByFieldIds(FieldOptionParam fieldOptionParam, SimpleEmployee employee) {
        return null;
    }

    /**
     * Collections.emptyList() is immutable, so a caller that tries to add to this result gets
     * UnsupportedOperationException.
     */
    @Override
    public List<EditableComponent> listImportComponentByObjId(Long objId, SimpleEmployee user) {
        return Collections.emptyList();
    }

    /**
     * Raw WeaResult type matches the interface; the value is null, not an empty result.
     */
    @Override
    public WeaResult initEbuilderBrowserFieldRelateForm(InitEbuilderBrowserParam initEbuilderBrowserParam, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<EbuilderFieldInfoVo> getEbuilderFieldBySformId(Long appId, Long sformId, SimpleEmployee user) {
        return Collections.emptyList();
    }

    /**
     * The null here is not a WeaResult at all, so reading its Boolean without a null check throws
     * NullPointerException.
     */
    @Override
    public WeaResult<Boolean> saveFormField(Long objId, List<EbFormField> formFields, SimpleEmployee user) {
        return null;
    }

    @Override
    public WeaResult<EbFormField> copyField(CopyFieldParam copyFieldParam, SimpleEmployee employee) {
        return null;
    }

    @Override
    public WeaResult<Map<Long, EbFormField>> copyFields(List<CopyFieldParam> copyFieldParams, SimpleEmployee employee) {
        return null;
    }
}
