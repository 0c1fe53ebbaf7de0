/*
 * Implements RemoteSimpleDataService with four methods that read no arguments and return null, so
 * nothing is queried, saved or updated.
 */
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

public class DefaultRemoteSimpleDataServiceImpl implements RemoteSimpleDataService {
    @Override
    public Map<String, Object> getDatasBySimpleCondition(SimpleQueryDto dto) {
        return null;
    }

    @Override
    public EBDataChangeResult saveFormData(EBDataChangeReqDto ebDataChangeReqDto) {
        // Returns null instead of an EBDataChangeResult, so callers cannot read save status from
        // it without a null check; updateFormData behaves the same.
        return null;
    }

    @Override
    public EBDataChangeResult updateFormData(EBDataChangeReqDto ebDataChangeReqDto) {
        return null;
    }

    @Override
    public WeaResult<List<FormData>> listDataBySearchEntity(Long objId, FormDataSearchEntity formDataSearchEntity, SimpleEmployee employee) {
        // Null rather than a WeaResult wrapping an empty list.
        return null;
    }
}
