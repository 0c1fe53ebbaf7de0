/*
 * Serves the front-end and runtime side of form numbering: listing marks by source type, listing
 * fields, saving, deleting and toggling the enabled state. Saves here are stamped with the FRONT
 * source type and the edit lock. When an existing mark is saved, its enabled state is then pushed
 * through EbuilderTpaMarkSetService as a second step after the main save. Unlike the back-end
 * controller, the field list is returned unfiltered and deletes are scoped to FRONT.
 */
package com.zalmevel.ebuilder.form.mark.controller.fs;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.MarkSetMultilingual;
import com.zalmevel.ebuilder.form.mark.entity.MarkSourceType;
import com.zalmevel.ebuilder.form.mark.service.EbuilderMarkSetService;
import com.zalmevel.ebuilder.form.mark.service.EbuilderTpaMarkSetService;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Two route patterns map to the same handlers; the appId segment of the second is not bound by any
 * handler parameter.
 */
@RequestMapping(value = {"/api/ebuilder/form/fs/mark/markSet","/api/ebuilder{appId}/form/fs/mark/markSet"})
@RestController
@Api(value = "编号运行、前端运行获取编号列表", tags = "编号运行、前端运行获取编号列表")
public class EbuilderTpaMarkAction {

    @Autowired
    private EbuilderMarkSetService ebuilderMarkSetService;

    @Autowired
    private EbuilderTpaMarkSetService ebuilderTpaMarkSetService;

    @Autowired
    private EbuilderMarkUtil markUtil;

    @ApiOperation(value = "编号运行、前端运行获取编号列表", notes = "编号运行、前端运行获取编号列表")
    @GetMapping("/getEbMarkSetList")
    public WeaResult getEbMarkSetList(@RequestParam(value = "objId",required = true) Long objId,
                                      @RequestParam(value = "sourceType",required = true)MarkSourceType sourceType){
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderMarkSetService.getEbMarkSetListBySourceType(user,objId,sourceType));
    }

    /**
     * 获取编号的targetId
     * @return
     */
    @ApiOperation(value = "获取编号的targetId", notes = "获取编号的targetId")
    @GetMapping("/getEbMarkTargetId")
    public WeaResult getEbMarkTargetId(){
        return WeaResult.success(ebuilderMarkSetService.getEbMarkTargetId());
    }

    @ApiOperation(value = "获取编号字段options", notes = "获取编号字段options")
    @GetMapping("/getEbMarkFields")
    public WeaResult getEbMarkFields(@RequestParam(value = "objId")Long objId,@RequestParam(value = "targetMarkField")String targetMarkField){
        User user = UserContext.getCurrentUser();
        // Returns the service's field list directly, with no physical-table filtering.
        return WeaResult.success(ebuilderMarkSetService.getEbMarkFields(objId,targetMarkField,user.getTenantKey()));
    }
    /**
     *  保存表单,编号字段信息
     * @param multilingual
     * @return
     */
    @ApiOperation(value = "保存表单,编号字段信息", notes = "保存表单,编号字段信息")
    @PostMapping("/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody MarkSetMultilingual multilingual) {
        User user = UserContext.getCurrentUser();
        EbuilderMarkSet ebuilderMarkSet = new EbuilderMarkSet();
        // Same conversion as the back-end save; only the source type set below differs.
        markUtil.convertMrkSetDataFormat(multilingual,ebuilderMarkSet);
        ebuilderMarkSet.setForbidEdit(1);
        ebuilderMarkSet.setMarkSourceType(MarkSourceType.FRONT.getValue());
        EbuilderMarkSet ebmarkSet = ebuilderMarkSetService.saveOrUpdate(user,ebuilderMarkSet);
        //已有编号时同步更新其启用状态
        Long id = Util.getLongValue(Util.null2String(multilingual.getId()),-1L);
        if(id > 0L){
            // Uses the id and use flag from the request, not from the saved entity, and the fixed
            // type "cus", which matches the type parameter of updateEbMarkStatus below.
            ebuilderTpaMarkSetService.updateEbMarkStatus(multilingual.getObjId(),id,multilingual.getUse(),"cus",user);
        }
        return WeaResult.success(ebmarkSet);
    }

    /**
     * 删除数据
     * @param id
     * @return
     */
    @ApiOperation(value = "删除数据", notes = "删除数据")
    @PostMapping("/updateEbMarkDeleteType")
    public WeaResult updateEbMarkDeleteType(@RequestParam("id")String id){
        User user = UserContext.getCurrentUser();
        // Takes a single id parameter and passes it with FRONT, so back-end records are excluded
        // from this delete.
        return WeaResult.success(ebuilderMarkSetService.updateEbMarkDeleteType(user,id, MarkSourceType.FRONT.getValue()));
    }
    /**
     * 更新自定义编码启用状态
     * @param objId
     * @param targetId
     * @param isUse
     * @return
     */
    @ApiOperation(value = "更新自定义编码启用状态", notes = "更新自定义编码启用状态")
    @PostMapping("/updateEbMarkStatus")
    public WeaResult updateEbMarkStatus(@RequestParam("objId")Long objId,@RequestParam("targetId")Long targetId,@RequestParam("isUse")Integer isUse,@RequestParam("type")String type){
        User user = UserContext.getCurrentUser();
        // Unlike the back-end version, this needs the object id and a caller-supplied type; the
        // service result is dropped and a fixed success label is returned.
        ebuilderTpaMarkSetService.updateEbMarkStatus(objId,targetId,isUse,type,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190282L,"保存成功")+"！");
    }

}
