/*
 * Stores and reads per-form flow, auth and message enablement flags on the form (obj) rows of an
 * app, scoped to the caller's tenant. saveOrUpdateMenuSet checks each incoming row with
 * isTenantObj, maps its allowSet into the flag chosen by menuType and batch-updates the forms.
 * getAuthFlowMessageSet pages one app's forms for the flag column matching menuType and reports
 * how many have it enabled. getAllowSetFormIds reuses that paging call with a single large page
 * and keeps only forms whose flag is 1.
 */
package com.zalmevel.ebuilder.form.apprun.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.form.apprun.dao.EbuilderAuthFlowMessageSetDao;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderAuthFlowMessageSetPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetDto;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetRequest;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetVo;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderAuthFlowMessageSetService;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 前端（运行态）服务支撑接口
 *      流程、权限、消息推送 设置
 */
@Service
public class EbuilderAuthFlowMessageSetServiceImpl
        extends EbBaseServiceImpl<EbuilderAuthFlowMessageSetDao, EbuilderAuthFlowMessageSetPO>
        implements EbuilderAuthFlowMessageSetService {

    /**
     * Supplies the custom getObjInfo paging query over form rows used by getAuthFlowMessageSet.
     */
    @Autowired
    private EbuilderAuthFlowMessageSetDao ebuilderAuthFlowMessageSetDao;


    /**
     * Used for the tenant check, the enabled-count query and the batch update of form rows.
     */
    @Autowired
    private ObjService objService;

    /**
     * 保存 【流程、权限、消息推送】设置项 的配置
     * @param ebuilderAuthFlowMessageSetRequest 请求体
     * @param user 用户信息
     * @return 保存后数据结果对象
     */
    @Override
    public EbuilderAuthFlowMessageSetRequest saveOrUpdateMenuSet(EbuilderAuthFlowMessageSetRequest ebuilderAuthFlowMessageSetRequest, User user) {
        List<EbuilderAuthFlowMessageSetVo> datas = ebuilderAuthFlowMessageSetRequest.getDatas();
        // A null datas list gives an empty list here, skips the update and returns the request as
        // it came in.
        List<ObjPO> dataList = Lists.newArrayListWithExpectedSize(datas == null ? 0 : datas.size());
        if(Util.isNotEmpty(datas)){
            for (EbuilderAuthFlowMessageSetVo data : datas) {
                // Rows with a null objId, or whose form is not in the caller's tenant, are dropped
                // without error.
                if (!isTenantObj(data.getObjId(), user)) {
                    continue;
                }
                Obj obj = new Obj();
                String menuType = data.getMenuType();
                // The timestamp is set before the copy so a same-named property on Obj receives
                // it.
                data.setUpdateTime(DateUtils.getCurrentTimestamp());
                BeanUtils.copyProperties(data,obj);
                // menuType must not be null, since a switch on a null String throws
                // NullPointerException; an unknown value sets no flag explicitly.
                switch (menuType) {
                    case "flow":
                        // allowSet "1" becomes 1; a null or non-numeric value falls back to 0.
                        obj.setFlowAllowSet(Util.getIntValue(Util.null2String(data.getAllowSet()),0));
                        break;
                    case "auth":
                        obj.setAuthAllowSet(Util.getIntValue(Util.null2String(data.getAllowSet()),0));

                        break;
                    case "message":
                        obj.setMessageAllowSet(Util.getIntValue(Util.null2String(data.getAllowSet()),0));

                        break;
                    default:
                        break;
                }
                // Set after the bean copy so the form id wins over any id copied from the VO.
                obj.setId(data.getObjId());
                ObjPO objPO = ObjPO.convert(obj, ObjPO.class);
                dataList.add(objPO);
            }
            // 执行批量保存
            if (!dataList.isEmpty()) {
                // One batch update for all accepted rows instead of one call per form.
                objService.updateBatchById(dataList);
            }
        }
        // The same request object is returned; the entries that were processed now carry the new
        // updateTime.
        return  ebuilderAuthFlowMessageSetRequest;
    }

    /**
     * Returns true when at least one form row has this id and the user's tenant key; a null id
     * answers false without querying.
     */
    private boolean isTenantObj(Long objId, User user) {
        if (objId == null) {
            return false;
        }
        QueryWrapper<ObjPO> tenantQw = new QueryWrapper<>();
        tenantQw.eq("id", objId).eq("tenant_key", user.getTenantKey());
        // Math.toIntExact throws ArithmeticException if the count exceeds the int range.
        Integer matched = Math.toIntExact(objService.count(tenantQw));
        return matched != null && matched > 0;
    }

    /**
     * 通过相关参数 获取对应 【流程、权限、消息推送】设置项 的 表单（流程）分页结果
     * @param authFlowMessageSetDto 前端查询参数 {@link EbuilderAuthFlowMessageSetDto}
     * @param user 用户信息
     * @return 【流程、权限、消息推送】设置项 的 表单（流程）分页信息
     */
    @Override
    public Page<EbuilderAuthFlowMessageSetVo> getAuthFlowMessageSet(EbuilderAuthFlowMessageSetDto authFlowMessageSetDto, User user) {

        String objName = authFlowMessageSetDto.getSearchName();

        // 查询表单信息
        Page<Obj> objPage = new Page(authFlowMessageSetDto.getPageNum(), authFlowMessageSetDto.getPageSize());
        QueryWrapper<Obj> objQueryWrapper = new QueryWrapper<>();

        Page<EbuilderAuthFlowMessageSetVo> resultPage = new Page<>();

        String columnName = "";
        String menuType = authFlowMessageSetDto.getMenuType();
        // A null menu type throws here; an unknown one leaves columnName empty, so the method
        // returns an empty page.
        switch (authFlowMessageSetDto.getMenuType()) {
            case "flow":
                columnName = "flow_allow_set";
                break;
            case "auth":
                columnName = "auth_allow_set";

                break;
            case "message":
                columnName = "message_allow_set";

                break;
            default:
                break;
        }
        // 菜单类型和应用id均有效时才查询
        if(!Util.isEmpty(columnName) && !Util.isEmpty(authFlowMessageSetDto.getAppId())){
            String finalColumnName = columnName;
            objQueryWrapper
                    .eq("app_id",authFlowMessageSetDto.getAppId())
                    .eq("tenant_key",user.getTenantKey())
                    .eq("delete_type","0")
                    .like(Util.isNotEmpty(objName), "obj_name", objName)
                    // 设置为空和未设置的表单都要查出，排序时放在最后
                    .and(orQw ->
                            orQw.isNotNull(finalColumnName) // 查找权限、流程、消息推送任意设置不为空的
                                    .or()
                                    .isNull(finalColumnName)
                    )
                    .orderByDesc(columnName) // 设置在前，未设置放在后
                    .orderByDesc("create_time");
            // Only forms of this app and tenant that are not deleted are paged, optionally
            // narrowed by a name match; an empty result returns the empty page.
            Page<Obj> objInfo = ebuilderAuthFlowMessageSetDao.getObjInfo(objPage,objQueryWrapper);
            if (Util.isEmpty(objInfo)){
                return resultPage;
            }
            // Copies paging data such as current page and total from the query result before the
            // records are replaced by VOs.
            BeanUtils.copyProperties(objInfo,resultPage);
            List<Obj> objDatas = objInfo.getRecords();
            List<EbuilderAuthFlowMessageSetVo> dataList = Lists.newArrayListWithExpectedSize(objDatas.size());
            for (Obj objData : objDatas) {
                EbuilderAuthFlowMessageSetVo d = new EbuilderAuthFlowMessageSetVo();
                d.setId(objData.getId());
                d.setMenuType(menuType);
                d.setObjId(objData.getId());
                d.setObjName(objData.getObjName());
                // allowSet is read from the flag column matching menuType, with null giving 0.
                if(Util.equals("flow",menuType)){
                    d.setAllowSet(Util.getIntValue(Util.null2String(objData.getFlowAllowSet()),0));
                }else if(Util.equals("auth",menuType)){
                    d.setAllowSet(Util.getIntValue(Util.null2String(objData.getAuthAllowSet()),0));
                }else if(Util.equals("message",menuType)){
                    d.setAllowSet(Util.getIntValue(Util.null2String(objData.getMessageAllowSet()),0));
                }
                dataList.add(d);
            }

            resultPage.setRecords(dataList);

            // 设置已开启的数量
            QueryWrapper<ObjPO> objQueryWrapper2 = new QueryWrapper<>();
            // Repeats the same app, tenant, deletion and name filters but counts only rows whose
            // flag column equals "1".
            objQueryWrapper2
                    .eq("app_id",authFlowMessageSetDto.getAppId())
                    .eq("tenant_key",user.getTenantKey())
                    .eq("delete_type","0")
                    .like(Util.isNotEmpty(objName), "obj_name", objName);
            objQueryWrapper2.eq(columnName,"1");
            // 已分配的数量
            Integer total = Math.toIntExact(objService.count(objQueryWrapper2));
            // The page's size field carries this enabled count, not the requested page size: with
            // 3 of 25 matching forms enabled, size is 3.
            resultPage.setSize(total);
        }

        return resultPage;
    }


    /**
     * 获取指定菜单类型（流程/权限/消息推送）设置为允许的 表单id列表
     * @param appId 应用id
     * @param menuType 菜单类型
     * @param user 用户信息
     * @return 设置为允许的 表单id列表
     */
    @Override
    public List<Long> getAllowSetFormIds(Long appId, String menuType, User user) {
        // Requests one page of up to 10000 forms with no name filter, since searchName is left
        // unset.
        EbuilderAuthFlowMessageSetDto dto = new EbuilderAuthFlowMessageSetDto();
        dto.setAppId(appId);
        dto.setPageNum(1);
        dto.setPageSize(10000);
        dto.setMenuType(menuType);
        Page<EbuilderAuthFlowMessageSetVo> page = this.getAuthFlowMessageSet(dto, user);
        // 过滤 开启设置的表单
        Integer enable = 1;
        // Keeps records whose allowSet is 1; with allowSet values 1, 0, 1 for forms A, B, C the
        // result is [A, C].
        List<Long> ids = page.getRecords().stream()
                .filter(record ->
                    Util.equals(Util.getIntValue(Util.null2String(record.getAllowSet()),0), enable)
                )
                .map(EbuilderAuthFlowMessageSetVo::getObjId).collect(Collectors.toList());
        return Util.isEmpty(ids) ? new ArrayList<>() : ids;
    }

    /**
     * 获取 【权限】 设置为允许的 表单id列表
     * @param appId 应用id
     * @param user 用户信息
     * @return 权限设置为允许的 表单id列表
     */
    @Override
    public List<Long> getAllowSetFormIds(Long appId, User user) {
        // Auth-only shortcut that passes "auth" as the menu type.
        return this.getAllowSetFormIds(appId, "auth", user);
    }
}
