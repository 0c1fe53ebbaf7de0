/*
 * Exposes two GET endpoints for attachment permission under both the api and papi prefixes. Each
 * one reads the current user from the security context, passes it with the request ids to the
 * request service, and wraps the service's return value in a success result.
 */
package com.zalmevel.ebuilder.form.fileright.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FileRightRequestService;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 附件鉴权
 */
@RequestMapping(value = { "/api/ebuilder/form/fileRight", "/papi/ebuilder/form/fileRight" })
@RestController
@Api(value = "附件鉴权", tags = "附件鉴权", description = "编写者:李明")
public class FileRightController {

	// This is field-injected by Spring, so it is null only if the class is built outside the
	// container.
	@Autowired
	FileRightRequestService fileRightRequestService;
	
	/**
	 * 预览接口
	 */
	@GetMapping("/preview")
    public WeaResult<FileRightContext> preview(Long fileId, Long logId) {
        // Spring binds fileId and logId from query parameters of the same name and leaves them
        // null when they are absent. Both are passed to the service unchanged.
        User user = UserContext.getCurrentUser();
        return WeaResult.success(fileRightRequestService.preview(user, fileId, logId));
    }

    @GetMapping("/queryInfo")
    public WeaResult<String> queryInfo(Long fileId) {
        User user = UserContext.getCurrentUser();
        // The service takes the file id before the user here, which is the reverse of the argument
        // order in preview.
        return WeaResult.success(fileRightRequestService.getCurFileRightInfo(fileId, user));
    }
}
