/*
 * Test endpoint under the ebform path: create reads the current user and returns the fixed text
 * success, and tableName has no effect on the result.
 */
package com.zalmevel.ebuilder.form.base.ebform.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.sdk.layout.EbFormSDKLayoutManager;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试接口
 */
@RequestMapping({"/api/ebuilder/form/ebform", "/api/ebuilder{appId}/form/ebform"})
@RestController
public class EbFormTestController {

	@Autowired
	private EbFormSDKLayoutManager ebFormSDKLayoutManager;


	@GetMapping("/create")
	public WeaResult create(String tableName) {
		SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success("success");
	}
}
