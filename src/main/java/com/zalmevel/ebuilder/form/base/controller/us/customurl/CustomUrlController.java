/*
 * Accepts a dynamic custom URL request as JSON and hands it, with the current user, to
 * HandleCustomUrlCmd, returning that command's result wrapped in WeaResult.success; the routes
 * exist both with and without an appId path segment.
 */
package com.zalmevel.ebuilder.form.base.controller.us.customurl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.cmd.customurl.HandleCustomUrlCmd;
import com.zalmevel.ebuilder.form.base.request.customurl.CustomDynamicUrlRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController()
@RequestMapping({"/api/ebuilder/form/customurl", "/api/ebuilder{appId}/form/customurl"})
public class CustomUrlController {
    
    @Autowired
    private HandleCustomUrlCmd handleCustomUrlCmd;

    @PostMapping("/handleUrl")
    public WeaResult handleUrl(@RequestBody CustomDynamicUrlRequest customDynamicUrlRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The command runs synchronously within the request, so any exception it throws propagates
        // instead of producing a success result.
        return WeaResult.success(handleCustomUrlCmd.execute(customDynamicUrlRequest, user));
    }

}
