/*
 * Collects form fields for a set of object ids and narrows them by the flags in FieldFilterParam.
 * The DAO is queried once per object id, with or without system fields and with an optional
 * third-party flag. The combined list is then filtered in memory for detail fields and
 * single-employee fields.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.field.filter;

import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormFieldGetWithFilter {
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Each Boolean flag is unboxed inside an if, so a flag set to null throws
     * NullPointerException; the defaults in FieldFilterParam are false.
     */
    public List<Field> get(FieldFilterParam fieldFilterParam, SimpleEmployee user) {
        if (Util.isEmpty(fieldFilterParam.getObjIds())) {
            throw new AppException("objIds不能为空");
        }
        PublicFieldDto publicFieldDto = new PublicFieldDto();
        // The flag is set to 0 only when third-party fields are not wanted; otherwise the DTO goes
        // to the DAO unset.
        if (!fieldFilterParam.getNeedThirdPart()) {
            publicFieldDto.setThirdPartyFlag(0);
        }
        List<Field> result = new ArrayList<>();
        // Results are appended in objIds order, and duplicates are kept.
        for (Long objId : fieldFilterParam.getObjIds()) {
            if (fieldFilterParam.getNeedSystem()) {
                result.addAll(fieldPublicDao.getAllFieldsByObjId(objId, user, publicFieldDto));
            } else {
                result.addAll(fieldPublicDao.getFieldsByObjId(objId, user, publicFieldDto));
            }
        }
        if (!fieldFilterParam.getNeedDetail()) {
            // Keeps only fields with an empty subFormId.
            result = result.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
        }
        if (fieldFilterParam.getSingleEmployee()) {
            result = result.stream().filter(e -> {
                // System fields survive only when their id is 2 or 6; other fields survive only
                // when they are Employee components that are not multi-select.
                if (FieldsUtil.isSystemField(e.getId())) {
                    if (e.getId().equals(2L) || e.getId().equals(6L)) {
                        return true;
                    }
                    return false;
                } else {
                    if (e.getComponentKey().equals("Employee") && !e.getMultiSelect()) {
                        return true;
                    }
                    return false;
                }
            }).collect(Collectors.toList());
        }
        return result;
    }
}
