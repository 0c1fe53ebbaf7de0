/*
 * Serves the button REST endpoints under three URL patterns: a fixed ebuilder path, or paths
 * carrying module and childmodule path variables. Each handler reads the current user from
 * UserContext where the service needs it and delegates to the injected ButtonService. It wraps the
 * outcome in a success result. Mutating handlers that return nothing useful (updateById, delete,
 * deleteButtonPerm) answer with a localized message instead of data. isShowSearchResult is
 * answered by EbConfigCenter rather than the button service. The class keeps no state beyond its
 * injected beans.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.button;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonListDto;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.request.button.ButtonRequest;
import com.zalmevel.ebuilder.form.base.request.button.FileAddressRequestMul;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.config.EbConfigCenter;
import com.zalmevel.ebuilder.form.sdk.dto.CopyButtonDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping({"/api/bs/ebuilder/form/button", "/api/bs/{module}/form/button", "/api/bs/{module}/{childmodule}/form/button"})
@RestController
@Api(value = "表单/按钮", tags = "按钮相关接口", description = "编写者：示例用户")
public class ButtonController {

	private static final Logger log = LoggerFactory.getLogger(ButtonController.class);

    // The qualifier picks one ButtonService bean by name, so injection does not depend on which
    // implementation Spring would choose by type.
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;


    @Autowired
    private EbConfigCenter ebConfigCenter;





    // Sensitive-content scanning is switched off for this endpoint through the annotation's scan
    // flag.
    @WeaSensitiveScan(scan = false)
    @GetMapping("/getButtonList")
    @ApiOperation(value = "获取按钮数据列表")
    public WeaResult getButtonList(Long objId,
                                   String searchVal,
                                   Integer current,
                                   Integer pageSize,
                                   @RequestParam(required = false) Boolean onlySystem) {
        // Unannotated simple parameters bind as optional query parameters, so objId, searchVal,
        // current and pageSize may arrive as null and are passed on unchanged.
        User user = UserContext.getCurrentUser();
        // onlySystem is optional and goes through Util.emptyOr with false as the fallback. The
        // empty string is a fixed argument to the service.
        EbuilderButtonListVoMul ebuilderButtonListVo = buttonService.getButtonList(objId, searchVal, user, current, pageSize,"",Util.emptyOr(onlySystem, false));
        return WeaResult.success(ebuilderButtonListVo);
    }

    @PostMapping("/getSystemButtonList")
    public WeaResult getSystemButtonList(@RequestBody(required = false) ButtonListDto buttonListDto){
        EbuilderButtonListVoMul systemButtonList = buttonService.getSystemButtonList(buttonListDto);
        return WeaResult.success(systemButtonList);
    }

    @PostMapping("/updateById")
    @ApiOperation(value = "根据id更新按钮信息")
    public WeaResult updateById(@RequestBody Button button) {
        // The service's outcome is not inspected; success is reported unless the call throws.
        buttonService.updateById(button);
        // The message is a label looked up by id with a default text, with a full-width
        // exclamation mark appended.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190282L, "保存成功") + "！");
    }




    @PostMapping("/saveOrUpdate")
    @ApiOperation(value = "新增或修改按钮信息")
    public WeaResult saveOrUpdate(@RequestBody SaveOrUpdateParamMul saveOrUpdateParam) {
        User user = UserContext.getCurrentUser();
        // Unlike updateById, the caller gets back whatever saveOrUpdate returns.
        return WeaResult.success(buttonService.saveOrUpdate(saveOrUpdateParam, user));
    }

    @PostMapping("/updateOrder")
    @ApiOperation(value = "更新排序信息")
    public WeaResult<EbuilderButtonListVoMul> updateOrder(Long sourceId,
                                                          Long targetId,
                                                          @RequestParam(required = false) Long objId,
                                                          @RequestParam(required = false) String searchVal,
                                                          @RequestParam(required = false) Integer current,
                                                          @RequestParam(required = false) Integer pageSize) {
        User user = UserContext.getCurrentUser();
        // The result has the same list type as getButtonList and is built from the same filter and
        // paging arguments. The trailing empty string matches the one getButtonList passes.
        return WeaResult.success(buttonService.updateOrder(sourceId, targetId, user, objId, searchVal, current, pageSize,""));
    }

    @GetMapping("/delete")
    @ApiOperation(value = "删除按钮")
    public WeaResult delete(Long buttonId) {
        User user = UserContext.getCurrentUser();
        // The third argument is fixed to false for every call through this endpoint.
        buttonService.delete(buttonId, user, false);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190029L, "删除成功") + "！");
    }

    @PostMapping("/deleteButtonPerm")
    @ApiOperation(value = "删除按钮权限")
    public WeaResult deleteButtonPerm(@RequestBody ButtonRequest buttonRequest) {
        User user = UserContext.getCurrentUser();
        // The same deletion label as delete is returned, whatever permission entries the request
        // named.
        buttonService.deleteButtonPerm(buttonRequest, user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190029L, "删除成功") + "！");
    }

    @GetMapping("/getViewDatas")
    @ApiOperation(value = "获取按钮可以配置的位置的配置信息")
    public WeaResult getViewDatas(Long objId,
                                  String buttonType, String buttonKey) {
        User user = UserContext.getCurrentUser();
        // buttonType and buttonKey are optional query parameters and may reach the service as
        // null.
        return WeaResult.success(buttonService.getViewDatas(objId, buttonType, buttonKey, user));
    }

    @GetMapping("/getActionAndPermission")
    @ApiOperation(value = "获取动作及权限相关信息")
    public WeaResult getActionAndPermission(Long buttonId) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(buttonService.getActionAndPermission(buttonId, user));
    }

    @PostMapping("/checkfileAddress")
    @ApiOperation(value = "校验接口url")
    public WeaResult checkfileAddress(@RequestBody List<FileAddressRequestMul> fileAddress) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The whole posted list is validated in one service call together with the current user.
        return WeaResult.success(buttonService.checkfileAddress(fileAddress,user));
    }


    @PostMapping("/isShowSearchResult")
    @ApiOperation(value = "按钮上是否显示搜索结果")
    public WeaResult isShowSearchResult() {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The flag is resolved per user by the config center and does not involve ButtonService.
        boolean isShowSearchResult = ebConfigCenter.isShowSearchResult(user);
        return WeaResult.success(isShowSearchResult);
    }

    /**
     * 复制按钮
     *   @param copyButtonDto 复制按钮参数对象
     * @return 复制按钮结果
     */
    @PostMapping("/copyButton")
    public WeaResult copyButton(@RequestBody CopyButtonDto copyButtonDto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Only the id and name are taken from the DTO. The name stays an untyped Object, exactly
        // as the service receives it.
        Long buttonId = copyButtonDto.getButtonId();
        Object buttonName = copyButtonDto.getButtonName();
        return WeaResult.success(buttonService.copyButton(buttonId,buttonName,user));
    }

    @GetMapping("/handleMissButton")
    public WeaResult handleMissButton(Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // objId is an optional query parameter and goes to the service together with the current
        // user.
        return WeaResult.success(buttonService.handleMissButton(objId,user));
    }

}
