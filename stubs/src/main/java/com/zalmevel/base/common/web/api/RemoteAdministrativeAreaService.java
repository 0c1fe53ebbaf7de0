// Stand-in for RemoteAdministrativeAreaService of the base server (not in this repository); members as the parts use them.
package com.zalmevel.base.common.web.api;

import com.zalmevel.base.common.web.domain.AdministrativeArea;
import java.util.List;

public interface RemoteAdministrativeAreaService {
    List<AdministrativeArea> queryByDataIds(List<Long> dataIds, String tenantKey);
}
