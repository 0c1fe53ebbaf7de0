// Stand-in for the document-exchange server's (group odocexchange) permission service to the form service (not in this
// repository): when a form table of an app is made, that server names the permissions it adds; this program runs no such
// server, so it adds none.
package com.zalmevel.odocexchange.standin;

import com.zalmevel.ebuilder.form.client.service.permission.EBPermissionDTO;
import com.zalmevel.ebuilder.form.client.service.permission.EBPermissionDubboService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class OdocExchangePermissionStandIn implements EBPermissionDubboService {

    @Override
    public List<EBPermissionDTO> createTableAddOtherPermissions(Long appId, SimpleEmployee user) {
        return new ArrayList<>();
    }
}
