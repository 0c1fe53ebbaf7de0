/*
 * Exposes the field-based permission reset as a component that passes its parameter straight to
 * EbuilderFieldPermissionReset and returns the share beans unchanged.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.specific;

import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.base.entity.permission.EbuilderFieldPermissionResetParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetEbuilderFieldPermissionBeans {
    @Autowired
    private EbuilderFieldPermissionReset ebuilderFieldPermissionReset;

    /**
     * Adds no checks; the empty-result cases are those of the delegate.
     */
    public List<PermissionShareBean> getEbuilderFieldPermissionBeans(EbuilderFieldPermissionResetParam ebuilderFieldPermissionResetParam){
        return ebuilderFieldPermissionReset.getEbuilderFieldPermissionBeansForReset(ebuilderFieldPermissionResetParam);
    }

}
