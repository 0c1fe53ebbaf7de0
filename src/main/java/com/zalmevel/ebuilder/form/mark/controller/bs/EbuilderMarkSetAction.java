/*
 * Exposes the back-end REST endpoints for configuring form numbering, which are used together with
 * the approval numbering SDK. Each handler reads the caller from UserContext, delegates to
 * EbuilderMarkSetService and wraps what comes back in WeaResult.success. Saves from this
 * controller are stamped with source type BACK and an edit lock, and deletes are scoped to BACK
 * records. The field list is the only result that is post-processed: FieldPublicDao filters it
 * with a per-request search DTO whose physical flag comes from PhysicalTableUtil.
 */
package com.zalmevel.ebuilder.form.mark.controller.bs;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.MarkSetMultilingual;
import com.zalmevel.ebuilder.form.mark.entity.MarkSourceType;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkCopyRequest;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkOrderRequest;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkSetRequest;
import com.zalmevel.ebuilder.form.mark.service.EbuilderMarkSetService;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 编号后端配置-配合审批编号sdk使用
 *
 */
@WeaPermission(publicPermission = true)
@RequestMapping(value={"/api/bs/ebuilder/form/mark/markSet"})
@RestController
@Api(value = "编号后端配置-配合审批编号sdk使用", tags = "编号后端配置-配合审批编号sdk使用") 
public class EbuilderMarkSetAction{

    // Performs all numbering persistence and lookups; the handlers here only add the user, the
    // source type and response wrapping.
    @Autowired
    private EbuilderMarkSetService ebuilderMarkSetService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    // Tells whether an object is backed by a physical table, which decides how fields are filtered
    // in getEbMarkFields.
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    // Converts the multilingual request body into the EbuilderMarkSet entity that is saved.
    @Autowired
    private EbuilderMarkUtil markUtil;
    

    /**
     *  保存表单,编号字段信息
     * @param multilingual
     * @return
     */
    @ApiOperation(value = "保存表单,编号字段信息", notes = "保存表单,编号字段信息")
    @PostMapping("/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody MarkSetMultilingual multilingual) {
        User user = UserContext.getCurrentUser();
        // A new entity is built on every call, so nothing in the request body is saved until the
        // converter has copied it across.
        EbuilderMarkSet ebuilderMarkSet = new EbuilderMarkSet();
        markUtil.convertMrkSetDataFormat(multilingual,ebuilderMarkSet);
        // Set after the conversion so that every mark saved through this endpoint carries an edit
        // lock of 1, whatever the request held.
        ebuilderMarkSet.setForbidEdit(1);
        // Tags the record as back-end configured, which is the same value updateEbMarkDeleteType
        // later passes to limit deletion.
        ebuilderMarkSet.setMarkSourceType(MarkSourceType.BACK.getValue());
        // The saved entity is returned as the service gives it, so any generated id reaches the
        // client.
        return WeaResult.success(ebuilderMarkSetService.saveOrUpdate(user,ebuilderMarkSet));
    }

    /**
     * 获取表单编号设置
     * @param objId
     * @return
     */
    @ApiOperation(value = "获取表单编号设置", notes = "获取表单编号设置")
    @GetMapping("/getEbMarkSetInfo")
    public WeaResult getEbMarkSetInfo(@RequestParam(value = "objId",required = true)Long objId){
        User user=UserContext.getCurrentUser();
        return WeaResult.success(ebuilderMarkSetService.getEbMarkSetInfo(user,objId));
    }

    /**
     * 获取编号字段options
     * @param objId
     * @param targetMarkField
     * @return
     */
    @ApiOperation(value = "获取编号字段options", notes = "获取编号字段options")
    @GetMapping("/getEbMarkFields")
    public WeaResult getEbMarkFields(@RequestParam(value = "objId")Long objId,@RequestParam(value = "targetMarkField")String targetMarkField){
        // Only the tenant key and the employee are needed here, so the current user is held
        // through its SimpleEmployee type.
        SimpleEmployee user=UserContext.getCurrentUser();
        // Lists the candidate numbering fields for the object; the result is narrowed further
        // below before it is returned.
        List<Field> fields=ebuilderMarkSetService.getEbMarkFields(objId,targetMarkField,user.getTenantKey());
        // A fresh copy of the system config, so the physical flag is not set on the shared static instance.
        TPSearchDto tpSearchDto=new TPSearchDto(0, OpenEnum.ALL);
        // Evaluated per object id, so two forms in the same tenant can be filtered differently.
        boolean isPhysicalTableByObjId= physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        tpSearchDto.setPhysical(isPhysicalTableByObjId);
        // Replaces the list with the filtered one, so the response holds only the fields that pass
        // the back-end filter for this user.
        fields=fieldPublicDao.filterEBBackFields(fields,tpSearchDto,user);
        return WeaResult.success(fields);
    }
    /**
     * 获取编号的targetId
     * @return
     */
    @ApiOperation(value = "获取编号的targetId", notes = "获取编号的targetId")
    @GetMapping("/getEbMarkTargetId")
    public WeaResult getEbMarkTargetId(){
        // Needs no user or object id; the service supplies the target id.
        return WeaResult.success(ebuilderMarkSetService.getEbMarkTargetId());
    }
    /**
     * 获取表单编号设置表格信息
     * @param objId
     * @return
     */
    @ApiOperation(value = "获取表单编号设置表格信息", notes = "获取表单编号设置表格信息")
    @GetMapping("/getEbMarkSetList")
    public WeaResult getEbMarkSetList(@RequestParam(value = "objId",required = true)Long objId){
        User user=UserContext.getCurrentUser();
        return WeaResult.success(ebuilderMarkSetService.getEbMarkSetList(user,objId));
    }
    /**
     * 保存表单编号设置表格数据
     * @param ebuilderMarkSetRequest
     * @return
     */
    @ApiOperation(value = "保存表单编号设置表格数据", notes = "保存表单编号设置表格数据")
    @PostMapping("/saveEbMarkSetList")
    public WeaResult saveEbMarkSetList(@RequestBody EbuilderMarkSetRequest ebuilderMarkSetRequest){
        User user = UserContext.getCurrentUser();
        // The table rows in the request are saved in one service call, and the service's result is
        // returned unchanged.
        return WeaResult.success(ebuilderMarkSetService.saveEbMarkSetList(user,ebuilderMarkSetRequest));
    }
    /**
     * 更新启用状态
     * @param targetId
     * @param isUse
     * @return
     */
    @ApiOperation(value = "更新启用状态", notes = "更新启用状态")
    @PostMapping("/updateEbMarkStatus")
    public WeaResult updateEbMarkStatus(@RequestParam("targetId")Long targetId,@RequestParam("isUse")Integer isUse){
        User user = UserContext.getCurrentUser();
        // isUse is passed through as given, with no range check in this layer.
        return WeaResult.success(ebuilderMarkSetService.updateEbMarkStatus(user,targetId,isUse));
    }
    /**
     * 删除数据
     * @param ids
     * @return
     */
    @ApiOperation(value = "删除数据", notes = "删除数据")
    @PostMapping("/updateEbMarkDeleteType")
    public WeaResult updateEbMarkDeleteType(@RequestParam("ids")String ids){
        User user = UserContext.getCurrentUser();
        // ids arrives as a single string and is handed over unparsed, with the BACK source type so
        // the delete is limited to back-end records.
        return WeaResult.success(ebuilderMarkSetService.updateEbMarkDeleteType(user,ids, MarkSourceType.BACK.getValue()));
    }
    /**
     * 编号排序更新
     * @param orderRequest
     * @return
     */
    @PostMapping("/updateOrder")
    @ResponseBody
    public WeaResult updateOrder(@RequestBody EbuilderMarkOrderRequest orderRequest){
        User user = UserContext.getCurrentUser();
        // The service result is discarded, so the client only sees the localized success label, or
        // an error if the call throws.
        ebuilderMarkSetService.updateOrder(orderRequest,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L,"保存排序成功")+"！");
    }

    /**
     * 编号复制
     * @param copyRequest
     * @return
     */
    @PostMapping("/copyMarkInfo")
    @ResponseBody
    public WeaResult copyMarkInfo(@RequestBody EbuilderMarkCopyRequest copyRequest){
        User user = UserContext.getCurrentUser();
        ebuilderMarkSetService.copyMarkInfo(copyRequest,user);
        // Like updateOrder, the response is a fixed localized message with "！" appended, not the
        // copied data.
        return WeaResult.success(SystemEnv.getHtmlLabelName(57856L,"复制成功")+"！");
    }
}
