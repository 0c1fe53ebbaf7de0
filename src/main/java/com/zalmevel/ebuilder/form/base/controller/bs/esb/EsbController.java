/*
 * Exposes one POST endpoint that passes an app id, an object id, a button id and the current user
 * to EsbCreateService and returns the name it produces.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.esb;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.esbcreate.EsbCreateService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RestController
@RequestMapping("/api/bs/ebuilder/form/esb")
public class EsbController {

	@Autowired
	private EsbCreateService esbCreateService;
	
	
	
	@PostMapping("/getNameForEsbCreate")
	public WeaResult getNameForEsbCreate(@RequestParam Long appId, @RequestParam Long objId,@RequestParam Long buttonId) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		
		return WeaResult.success(esbCreateService.getNameForEsbCreate(appId,objId,buttonId,simpleEmployee));
	}
}
