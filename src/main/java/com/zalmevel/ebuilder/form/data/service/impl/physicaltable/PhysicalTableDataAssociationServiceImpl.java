/*
 * Exposes association-parameter lookup as a Spring service. It passes every argument unchanged to
 * the injected command bean and returns that bean's map, so all handling of the incoming result
 * map, the user and the object id happens in the command.
 */
package com.zalmevel.ebuilder.form.data.service.impl.physicaltable;

import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableGetAssociationParamsCmd;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataAssociationService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PhysicalTableDataAssociationServiceImpl implements PhysicalTableDataAssociationService {
    @Autowired
    private PhysicalTableGetAssociationParamsCmd physicalTableGetAssociationParamsCmd;
    @Override
    public Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object>
            result, SimpleEmployee user, Long objId) {
        return physicalTableGetAssociationParamsCmd.get(dataId, associationId, result, user, objId);
    }
}
