/*
 * Exposes HTTP endpoints under /api/bs/ebuilder/form/watermark that save or read a watermark
 * record. Each handler builds or receives a WaterMarkPO, takes the current user from UserContext,
 * and hands both to WaterMarkBaseService. Each operation has two forms: POST handlers take the
 * record as a JSON body, and GET handlers build it from query parameters. The controller keeps no
 * state besides the injected service. Each handler wraps the service's returned record with
 * WeaResult.success.
 */
package com.zalmevel.ebuilder.form.waterMark;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkContentType;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkTargetType;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkType;
import com.zalmevel.ebuilder.form.core.service.watermark.WaterMarkBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bs/ebuilder/form/watermark")
@WeaPermission(publicPermission = true)
public class WaterMarkController {

    @Autowired
    private WaterMarkBaseService waterMarkBaseService;

    /**
     * Passes the posted record and user straight to the service, which decides whether to insert
     * or update.
     */
    @PostMapping("/saveOrUpdate")
    WeaResult<WaterMarkPO> saveOrUpdate(@RequestBody WaterMarkPO po) {
        SimpleEmployee user = UserContext.getCurrentUser();
        WaterMarkPO result = waterMarkBaseService.saveOrUpdate(po, user);
        return WeaResult.success(result);
    }

    /**
     * GET form of saveOrUpdate that copies each query parameter onto a new WaterMarkPO field by
     * field. A parameter that is absent stays null on the record. Enum parameters are bound from
     * their constant names.
     */
    @GetMapping("/saveOrUpdateWaterMark")
    WeaResult<WaterMarkPO> saveOrUpdateWaterMark(Long id,
                                                 Long objId,
                                                 Integer enableWaterMark,
                                                 WaterMarkType waterMarkType,
                                                 WaterMarkContentType contentType,
                                                 WaterMarkTargetType targetType,
                                                 Long imgId,
                                                 String txtContent,
                                                 String fillStyle,
                                                 String font,
                                                 String width,
                                                 String height,
                                                 String angle) {
        // Only objId is required, unlike on the POST route. A value that Util.isEmpty reports as
        // empty throws IllegalArgumentException instead of returning a WeaResult.
        if(Util.isEmpty(objId)){
            throw new IllegalArgumentException("objId is null");
        }
        WaterMarkPO po = new WaterMarkPO();
        po.setId(id);
        po.setObjId(objId);
        po.setEnableWaterMark(enableWaterMark);
        po.setWaterMarkType(waterMarkType);
        po.setContentType(contentType);
        po.setTargetType(targetType);
        po.setImgId(imgId);
        po.setTxtContent(txtContent);
        po.setFillStyle(fillStyle);
        po.setFont(font);
        po.setWidth(width);
        po.setHeight(height);
        po.setAngle(angle);

        // The user always comes from UserContext, never from a request parameter.
        SimpleEmployee user = UserContext.getCurrentUser();
        WaterMarkPO result = waterMarkBaseService.saveOrUpdate(po, user);
        return WeaResult.success(result);
    }

    /**
     * Reads a watermark, using the posted record as the lookup input. Which of its fields matter
     * is decided by getByPo.
     */
    @PostMapping("/getWaterMark")
    WeaResult<WaterMarkPO> getWaterMark(@RequestBody WaterMarkPO po) {
        SimpleEmployee user = UserContext.getCurrentUser();
        WaterMarkPO result = waterMarkBaseService.getByPo(po, user);
        return WeaResult.success(result);
    }

    /**
     * Lookup limited to id and objId. Neither is checked here, so either may reach the service as
     * null.
     */
    @GetMapping("/getWaterMarkV2")
    WeaResult<WaterMarkPO> getWaterMarkV2(Long id,
                                          Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        WaterMarkPO po = new WaterMarkPO();
        po.setId(id);
        po.setObjId(objId);
        WaterMarkPO result = waterMarkBaseService.getByPo(po, user);
        return WeaResult.success(result);
    }
}
