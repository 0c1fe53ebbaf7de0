/*
 * Serves HTTP endpoints for a form object's comment settings and comment reminder rules. Each
 * handler reads the current user from UserContext and passes it, with the request data, to
 * EbuilderCommentConfigService or CommentRemindRuleService. It then wraps the service result in
 * WeaResult.success.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.comment;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.comment.CommentRemindRuleService;
import com.zalmevel.ebuilder.form.base.service.comment.EbuilderCommentConfigService;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleDTO;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleTranDTO;
import com.zalmevel.ebuilder.form.comment.entity.request.CommentConfigRequest;
import com.zalmevel.ebuilder.form.comment.entity.response.CommentConfigResponse;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/***
 * 评论详情设置对应的接口类
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping("/api/bs/ebuilder/form/comment")
@Api(value = "评论详情设置", tags = "评论详情设置", description = "编写者:王明")
public class EbuilderCommentConfigController {
    @Autowired
    private EbuilderCommentConfigService ebuilderCommentConfigService;
    @Autowired
    private CommentRemindRuleService commentRemindRuleService;

    /**
     * Although it is a GET with a read-style name, this handler saves the enable flag for objId
     * through saveEnableCommit. The service's return value becomes the response body.
     */
    @GetMapping("/enableComment")
    public WeaResult getDistributes(Long objId, Integer enable) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderCommentConfigService.saveEnableCommit(objId, enable,user));
    }

    @GetMapping("/getCommentSetting/{objId}")
    public WeaResult<CommentConfigResponse> getCommentSetting(@PathVariable Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        CommentConfigResponse enableCommit = ebuilderCommentConfigService.getCommentSetting(objId, user);
        return WeaResult.success(enableCommit);
    }

    @ApiOperation("评论详情设置保存接口")
    @PostMapping("/saveOrUpdateCommentSetting")
    public WeaResult<CommentConfigResponse> saveOrUpdateCommentSetting( @RequestBody CommentConfigRequest commentConfigRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        CommentConfigResponse  CommentConfigResponse = ebuilderCommentConfigService.saveOrUpdateCommentSetting(commentConfigRequest,user);
        return WeaResult.success(CommentConfigResponse);
    }

    @ApiOperation("评论提醒详情设置保存接口")
    @PostMapping("/saveOrUpdateCommentRemind")
    public WeaResult<CommentRemindRuleTranDTO> saveOrUpdateCommentRemind( @RequestBody CommentRemindRuleTranDTO request){
        SimpleEmployee user = UserContext.getCurrentUser();
        List<CommentRemindRuleDTO> commentRemindRuleDTOS = commentRemindRuleService.saveOrUpdateRemindRule(request, user);
        request.setRemindRules(commentRemindRuleDTOS);
        return WeaResult.success(request);
    }

    @ApiOperation("评论提醒详情设置获取接口")
    @GetMapping("/getCommentRemindSetting")
    public WeaResult<CommentRemindRuleTranDTO> getCommentRemindSetting(Long objId, Integer messageEvent){
        SimpleEmployee user = UserContext.getCurrentUser();
        CommentRemindRuleTranDTO dto = commentRemindRuleService.getEventConfig4Show(objId, messageEvent, user);
       return WeaResult.success(dto);
    }
}
