/*
 * Exposes a single POST endpoint under the same three URL patterns as ButtonController. It passes
 * the request body and the current user to NListButtonService and returns the resulting list
 * wrapped as a success result. It holds no state beyond the injected service.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.button;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.sdk.dto.ButtonListForEbListDto;
import com.zalmevel.ebuilder.form.sdk.service.button.NListButtonService;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonListVo;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping({"/api/bs/ebuilder/form/button", "/api/bs/{module}/form/button", "/api/bs/{module}/{childmodule}/form/button"})
@RestController
public class NListButtonController {


    @Autowired
    private NListButtonService nListButtonService;

    @PostMapping("/getEbListViewButtons")
    public WeaResult getEbListViewButtons(@RequestBody ButtonListForEbListDto buttonListForEbListDto) {

        SimpleEmployee user = UserContext.getCurrentUser();
        // The DTO goes to the service unchanged; no filtering or paging happens in this
        // controller.
        List<NListButtonListVo> nListButtonList = nListButtonService.getNListButtonList(buttonListForEbListDto, user);
        return WeaResult.success(nListButtonList);
    }

}
