package com.zalmevel.ebuilder.form.sdk.service.button.physicaltable;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;
import org.springframework.stereotype.Service;

/**
 * The custom-url command holds this service, but no part calls its members: button parameters of physical tables
 * are computed by the button service (ButtonServiceImpl). A call answers that it is not there.
 */
@Service
public class PhysicalTableButtonServiceImpl implements PhysicalTableButtonService {

    @Override
    public Map<String, Object> getAssociationParams(String tenantKey, String dbUrl, Map<String, Object> config, SimpleEmployee user, Long objId) {
        // Throws rather than answering an empty map, so a call fails at once instead of going on
        // with no parameters.
        throw new UnsupportedOperationException("association params of a physical-table button");
    }

    @Override
    public Map getActionParamsByActionId(Long associationId, Long objId, String tenantId, SimpleEmployee user, Long formId, Long buttonId, Long ruleId) {
        // Same as above: no action parameters are computed here.
        throw new UnsupportedOperationException("action params of a physical-table button");
    }
}
