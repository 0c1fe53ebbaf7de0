/*
 * No-op implementation of the layout service: update does nothing, the list lookup returns a fresh
 * empty list, and the view-relate-config and append methods return null without reading their
 * arguments.
 */
package com.zalmevel.ebuilder.form.client.ebform.layout;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.relate.view.FormViewRelateConfig;
import com.zalmevel.ebuilder.form.bean.ebform.dto.layout.EbFormLayout;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultEbFormLayoutDubboService implements EbFormLayoutDubboService {

    @Override
    public void update(EbFormLayout ebFormLayout, SimpleEmployee loginUser) {

    }

    @Override
    public List<EbFormLayout> getListByObjId(Long objId, SimpleEmployee loginUser) {
        // A new mutable empty list on each call, so callers can iterate or add to it without a
        // null check.
        return new ArrayList<>();
    }

    @Override
    public Map<Long, FormViewRelateConfig> getAddLayoutFieldsViewRelateConfig(FieldViewRelateConfigParam configParam, SimpleEmployee loginUser) {
        // Null rather than an empty map; callers reading the result must check for null first.
        return null;
    }

    @Override
    public Map<Long, Map<Long, FormViewRelateConfig>> getEditLayoutFieldsViewRelateConfig(FieldViewRelateConfigParam configParam, SimpleEmployee loginUser) {
        return null;
    }

    @Override
    public WeaResult<Boolean> appendFieldToDefaultLayout(List<Long> fieldIds, Long objId, SimpleEmployee loginUser) {
        // Returns null, not a WeaResult, so a caller reading success from the result must handle
        // null first.
        return null;
    }

    @Override
    public WeaResult<Boolean> appendFieldToLayout(List<AppendFieldToLayoutParam> fields, Long objId, Long layoutId, SimpleEmployee loginUser) {
        return null;
    }
}
