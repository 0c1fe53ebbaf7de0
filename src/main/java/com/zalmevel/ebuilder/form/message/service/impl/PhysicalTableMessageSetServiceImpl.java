/*
 * Thin service that hands form-field lookups for an object id to PhysicalTableGetFormFieldCmd and
 * returns its map unchanged.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import com.zalmevel.ebuilder.form.message.cmd.physicaltable.PhysicalTableGetFormFieldCmd;
import com.zalmevel.ebuilder.form.message.service.PhysicalTableMessageSetService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PhysicalTableMessageSetServiceImpl implements PhysicalTableMessageSetService {

    @Autowired
    private PhysicalTableGetFormFieldCmd physicalTableGetFormFieldCmd;

    @Override
    public Map<String, Object> getFormField(SimpleEmployee user, String objid) {
        return physicalTableGetFormFieldCmd.getFormField(user, objid);
    }

    @Override
    public Map<String, Object> getFormField(SimpleEmployee user, String objid, TPSearchDto tpSearchDto) {
        // The variant with a third-party search DTO passes it on together with a fixed true flag;
        // the two-argument form calls the command's own two-argument method.
        return physicalTableGetFormFieldCmd.getFormField(user, objid, tpSearchDto, true);
    }
}
