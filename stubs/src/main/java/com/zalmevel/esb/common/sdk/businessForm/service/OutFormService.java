// Stand-in for OutFormService of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.businessForm.service;

import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface OutFormService {
    Long saveOutForm(Long inputParamId, OutFormDto outFormDto, SimpleEmployee user);
    OutFormDto getOutForm(Long inputParamId, SimpleEmployee user);
}
