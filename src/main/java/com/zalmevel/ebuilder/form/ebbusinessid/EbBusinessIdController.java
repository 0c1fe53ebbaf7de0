/*
 * Serves HTTP endpoints under four path patterns, each a thin pass-through to EbBusinessIdService.
 * GET endpoints return the current user's alarm data, the service list and paged missing-method
 * records. POST endpoints, described as internal calls, fetch, add and count records, clear a
 * service's error cache and report whether the table exists. Only getEbBusinessIdPath turns
 * exceptions into a failure result; the other handlers let them propagate.
 */
package com.zalmevel.ebuilder.form.ebbusinessid;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPath;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPathVO;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The module and submodule path variables only widen the matched URLs; no handler reads them.
 */
@RequestMapping(value = {"/api/{module}/ebBusinessId", "/api/{module}/{submodule}/ebBusinessId","/sapi/{module}/ebBusinessId", "/sapi/{module}/{submodule}/ebBusinessId"})
@RestController
public class EbBusinessIdController {
    private static final Logger LOGGER = LoggerFactory.getLogger(EbBusinessIdController.class);

    @Autowired
    private EbBusinessIdService ebBusinessIdService;

    /**
     * 获取业务id检测告警信息
     */
    @ApiOperation(value = "获取业务id检测告警信息", notes = "获取业务id检测告警信息")
    @GetMapping(value = "/getEbBusinessIdAlarm")
    public WeaResult getEbBusinessIdAlarm(){
        // The alarm data is computed for the user held in UserContext for this request.
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebBusinessIdService.getEbBusinessIdAlarm(user));
    }

    /**
     * 获取服务列表
     */
    @ApiOperation(value = "获取服务列表", notes = "获取服务列表")
    @GetMapping(value = "/getServiceList")
    public WeaResult getServiceList(){
        return WeaResult.success(ebBusinessIdService.getServiceList());
    }

    /**
     * 获取未实现业务ID解析的方法
     */
    @ApiOperation(value = "获取未实现业务ID解析的方法", notes = "获取未实现业务ID解析的方法")
    @GetMapping(value = "/getEbBusinessIdPath")
    public WeaResult getEbBusinessIdPath(@RequestParam String serviceName,
                                         @RequestParam(defaultValue = "1") Integer current,
                                         @RequestParam(defaultValue = "10") Integer pageSize){
        // Paging defaults to page 1 with 10 rows. Any exception becomes a localized failure result
        // built from two labels, with the exception attached.
        try {
            List<EbBusinessIdPathVO> ebBusinessIdPath = ebBusinessIdService.getEbBusinessIdPath(serviceName,current,pageSize);
            return WeaResult.success(ebBusinessIdPath);
        } catch (Exception e) {
            LOGGER.error("getEbBusinessIdPath===>", e);
            return WeaResult.fail(SystemEnv.getHtmlLabelName(190709L, "服务启动中") + "，" + SystemEnv.getHtmlLabelName(190710L, "请稍后重试"), e);
        }
    }

    /**
     * 获取未实现业务ID接口列表
     */
    @ApiOperation(value = "获取未实现业务ID解析的方法", notes = "用于内部http请求调用")
    @PostMapping(value = "/getInnerEbBusinessIdPath")
    public List<EbBusinessIdPathVO> getInnerEbBusinessIdPath(@RequestParam String serviceName,
                                         @RequestParam(defaultValue = "1") Integer current,
                                         @RequestParam(defaultValue = "10") Integer pageSize){
        // Returns a bare list of view objects rather than a WeaResult, so internal callers receive
        // the array directly.
        List<EbBusinessIdPath> ebBusinessIdPath = ebBusinessIdService.getInnerEbBusinessIdPath(serviceName,current,pageSize);
        return EbBusinessIdPathVO.parseFormEbBusinessIdPath(ebBusinessIdPath);
    }

    /**
     * 添加未实现业务ID接口列表
     */
    @ApiOperation(value = "添加业务ID接口列表", notes = "用于内部http请求调用")
    @PostMapping(value = "/addInnerEbBusinessIdPath")
    public WeaResult addEbBusinessIdPath(HttpServletRequest request, HttpServletResponse response){
        response.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        // The request is read into a map; pathList is serialized to JSON and parsed back to turn
        // its generic structure into EbBusinessIdPath objects.
        Map<String, Object> dataJson = AnalysisUtil.request2Map(request);
        Object list = dataJson.get("pathList");
        Object ip = dataJson.get("ipAddress");
        Object serviceName = dataJson.get("serviceName");
        List<EbBusinessIdPath> pathList = JSONUtil.parseToList(JSONUtil.stringify(list),EbBusinessIdPath.class);

        // ipAddress and serviceName are cast to String, so non-string values fail with
        // ClassCastException before the service is called.
        ebBusinessIdService.addEbBusinessIdPath(pathList,(String) ip,(String) serviceName);
        return WeaResult.success("success");
    }

    /**
     *  判断表是否存在
     */
    @PostMapping(value = "/ebBusinessIdPathDBTableExist")
    public WeaResult ebBusinessIdPathDBTableExist(){
        return WeaResult.success(ebBusinessIdService.ebBusinessIdPathDBTableExist());
    }

    /**
     * 获取总数
     */
    @PostMapping(value = "/getEbBusinessIdPathCount")
    public WeaResult getEbBusinessIdPathCount(String serviceName){
        // serviceName binds from the request parameter of the same name and is null when the
        // parameter is absent.
        return WeaResult.success(ebBusinessIdService.getEbBusinessIdPathCount(serviceName));
    }

    /**
     * 清除指定服务的错误缓存
     */
    @PostMapping(value = "/clearCacheError")
    public WeaResult clearCacheError(String serviceName){
        ebBusinessIdService.clearCacheError(serviceName);
        return WeaResult.success("success");
    }
}
