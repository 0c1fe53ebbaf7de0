/*
 * Contract for reading and updating a form object's layouts, resolving field view-relate configs
 * for add and edit layouts, and appending fields to the default layout or to a given layout, each
 * call carrying the logged-in user.
 */
package com.zalmevel.ebuilder.form.client.ebform.layout;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.relate.view.FormViewRelateConfig;
import com.zalmevel.ebuilder.form.bean.ebform.dto.layout.EbFormLayout;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbFormLayoutDubboService {

    void update(EbFormLayout ebFormLayout, SimpleEmployee loginUser);

    List<EbFormLayout> getListByObjId(Long objId, SimpleEmployee loginUser);

    Map<Long, FormViewRelateConfig> getAddLayoutFieldsViewRelateConfig(FieldViewRelateConfigParam configParam, SimpleEmployee loginUser);

    /**
     * The edit variant nests one more Long key level than the add variant above.
     */
    Map<Long, Map<Long, FormViewRelateConfig>> getEditLayoutFieldsViewRelateConfig(FieldViewRelateConfigParam configParam, SimpleEmployee loginUser);

    WeaResult<Boolean> appendFieldToDefaultLayout(List<Long> fieldIds, Long objId, SimpleEmployee loginUser);

    WeaResult<Boolean> appendFieldToLayout(List<AppendFieldToLayoutParam> fields, Long objId, Long layoutId, SimpleEmployee loginUser);
}
