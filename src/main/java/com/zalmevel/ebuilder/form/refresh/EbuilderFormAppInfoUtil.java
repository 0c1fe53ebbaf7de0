/*
 * Decides whether a form application's imported configuration still points at resources that must
 * belong to the application itself, and reports each item that fails the check. `checkAppInfo`
 * first asks the publish-kit configuration whether the app is in the runtime list and returns
 * success at once if not. Otherwise it loads the app's link ids through the remote publish service
 * and stores them on the DTO. It then runs five per-kind checks that read those ids. Four of them
 * pass each action's JSON url through `checkUrl` and `isSelfApp`; the fifth resolves imported
 * vform objects against the database. The result carries every failed item and succeeds only when
 * nothing failed.
 */
package com.zalmevel.ebuilder.form.refresh;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;
import com.zalmevel.ebuilder.coms.ei.remote.EbPublishServiceRemote;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.publishkit.entity.PublishkitBaseConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单应用信息校验工具类
 *
 */
@Component
public class EbuilderFormAppInfoUtil {

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ButtonActionBaseDao buttonActionBaseDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    @Autowired
    private EbPublishServiceRemote ebPublishServiceRemote;

    /**
     * True only when the app id string appears verbatim in the configured runtime app id list; ids
     * are compared as strings here, unlike `getIndependentDeployAppIds`.
     */
    private boolean needCheck(String appId) {
        PublishkitBaseConfig publishkitBaseConfig = publishkitBaseConfigService.getPublishkitBaseConfig();
        List<String> publishRuntimeAppIds = publishkitBaseConfig.getPublishRuntimeAppIds();
        return publishRuntimeAppIds.contains(appId);
    }

    /**
     * Converts the same configured id list to Long so that it can be compared with the Long
     * `appId` values read from `Obj` rows in `checkVFrom`.
     */
    private List<Long> getIndependentDeployAppIds() {
        PublishkitBaseConfig publishkitBaseConfig = publishkitBaseConfigService.getPublishkitBaseConfig();
        return publishkitBaseConfig.getPublishRuntimeAppIds().stream().map(Util::getLongValue).collect(Collectors.toList());
    }

    /**
     * 校验应用信息
     *
     * @param dto  校验数据
     * @param user 当前操作人
     */
    public CheckAppInfoDTO checkAppInfo(CheckAppInfoDTO dto, SimpleEmployee user) {
        CheckAppInfoDTO result = new CheckAppInfoDTO();
        // For apps outside the runtime list, every list on the result stays null and only
        // `checkSuccess` is set.
        if (!this.needCheck(dto.getAppId())) {
            result.setCheckSuccess(true);
            return result;
        }
        // The app id string is converted to a Long and paired with the caller's tenant key, so the
        // remote lookup is scoped to that tenant.
        EBFlushComponentContext context = new EBFlushComponentContext(Util.getLongValue(dto.getAppId()), user.getTenantKey());
        EBFlushComponentContext finalEbFlushComponentContext = ebPublishServiceRemote.fillIds(context);
        // Must run before the checks below, because `checkUrl` and `isSelfApp` read `linkIds` from
        // this same DTO; the caller's DTO is modified in place.
        dto.setLinkIds(finalEbFlushComponentContext.getLinkIds());
        List<Obj> objList = checkVFrom(dto, user);
        List<ButtonAction> buttonActions = checkButtonActions(dto, user);
        List<AssociationActionPO> associationActionPOS = checkAssociationAction(dto, user);
        List<ListLineActionPO> listLineActionPOS = checkListLineAction(dto, user);
        List<ListFieldActionPO> listFieldActionPOS = checkListFieldAction(dto, user);
        result.setObjList(objList);
        result.setButtonActions(buttonActions);
        result.setAssociationActionPOS(associationActionPOS);
        result.setListLineActionPOS(listLineActionPOS);
        result.setListFieldActionPOS(listFieldActionPOS);
        // Each check returns a fresh, possibly empty list of failures, so success means all five
        // lists are empty; for example, one failing button action makes the whole result fail.
        if (Util.isEmpty(objList) && Util.isEmpty(buttonActions)
                && Util.isEmpty(associationActionPOS) && Util.isEmpty(listLineActionPOS) && Util.isEmpty(listFieldActionPOS)) {
            result.setCheckSuccess(true);
        } else {
            result.setCheckSuccess(false);
        }
        return result;
    }

    /**
     * 检查：VFrom数据源以应用为维度，导入的VFrom没有来源 且是独立部署环境
     */
    private List<Obj> checkVFrom(CheckAppInfoDTO dto, SimpleEmployee user) {

        List<Obj> checkDatas = dto.getObjList();
        List<Obj> checkFailedData = new ArrayList<>();

        // A null or empty `objList` skips the check and yields an empty failure list.
        if (Util.isNotEmpty(checkDatas)) {
            // 找出从其他应用引用过来的对象
            List<Obj> importVFormObjList = checkDatas.stream()
                    .filter(e -> Util.equals("vform", e.getTableType()) && Util.isEmpty(e.getVformAppId()))
                    .collect(Collectors.toList());
            // 找出这些对象的源头表单的appId
            List<Long> vformSourceIds = importVFormObjList.stream()
                    .map(Obj::getVformSourceId)
                    .map(Util::getLongValue)
                    .collect(Collectors.toList());
            // Looks up the source objects referenced by imported vforms so that their owning app
            // id can be found.
            List<Obj> vformSourceObjInDB = objDao.getObjByIds(vformSourceIds);
            // `Collectors.toMap` requires unique ids; the map goes from the source object id to
            // the app that owns it.
            Map<Long, Long> vformSourceIdAndAppIdMap = vformSourceObjInDB.stream()
                    .collect(Collectors.toMap(BaseEntity::getId, Obj::getAppId));
            // 开启独立部署的应用列表
            List<Long> independentDeployAppIds = this.getIndependentDeployAppIds();
            for (Obj importVformObj : importVFormObjList) {
                Long vformSourceId = Util.getLongValue(importVformObj.getVformSourceId());
                // The result is null when the source object was not found in the database;
                // `contains(null)` on the id list is then false unless that list holds a null.
                Long vformAppId = vformSourceIdAndAppIdMap.get(vformSourceId);
                // An imported vform fails when its source object belongs to an app in the
                // configured runtime list and it has no `vformAppId` of its own.
                if (independentDeployAppIds.contains(vformAppId) && Util.isEmpty(importVformObj.getVformAppId())) {
                    checkFailedData.add(importVformObj);
                }
            }
        }
        return checkFailedData;
    }

    /**
     * 检查：按钮动作
     */
    private List<ButtonAction> checkButtonActions(CheckAppInfoDTO dto, SimpleEmployee user) {

        List<ButtonAction> checkDatas = dto.getButtonActions();
        List<ButtonAction> checkFailedData = new ArrayList<>();

        if (Util.isNotEmpty(checkDatas)) {
            for (ButtonAction importData : checkDatas) {
                // Button actions with an empty url pass, because `checkUrl` returns true whenever
                // it has nothing to inspect.
                if (!this.checkUrl(importData.getUrl(), dto)) {
                    checkFailedData.add(importData);
                }
            }
        }

        return checkFailedData;
    }

    /**
     * 检查：列表摘要触发
     */
    private List<AssociationActionPO> checkAssociationAction(CheckAppInfoDTO dto, SimpleEmployee user) {

        List<AssociationActionPO> checkDatas = dto.getAssociationActionPOS();
        List<AssociationActionPO> checkFailedData = new ArrayList<>();

        if (Util.isNotEmpty(checkDatas)) {
            for (AssociationActionPO importData : checkDatas) {
                // Same rule as for button actions, applied to the url of each list summary
                // trigger.
                if (!this.checkUrl(importData.getUrl(), dto)) {
                    checkFailedData.add(importData);
                }
            }
        }

        return checkFailedData;
    }

    /**
     * 检查：列表行内按钮触发
     */
    private List<ListLineActionPO> checkListLineAction(CheckAppInfoDTO dto, SimpleEmployee user) {

        List<ListLineActionPO> checkDatas = dto.getListLineActionPOS();
        List<ListLineActionPO> checkFailedData = new ArrayList<>();

        if (Util.isNotEmpty(checkDatas)) {
            for (ListLineActionPO importData : checkDatas) {
                // Same url rule, applied to the buttons inside each list row.
                if (!this.checkUrl(importData.getUrl(), dto)) {
                    checkFailedData.add(importData);
                }
            }
        }

        return checkFailedData;
    }

    /**
     * 检查：单据卡片触发
     */
    private List<ListFieldActionPO> checkListFieldAction(CheckAppInfoDTO dto, SimpleEmployee user) {

        List<ListFieldActionPO> checkDatas = dto.getListFieldActionPOS();
        List<ListFieldActionPO> checkFailedData = new ArrayList<>();

        if (Util.isNotEmpty(checkDatas)) {
            for (ListFieldActionPO importData : checkDatas) {
                // Same url rule, applied to the document card triggers.
                if (!this.checkUrl(importData.getUrl(), dto)) {
                    checkFailedData.add(importData);
                }
            }
        }

        return checkFailedData;
    }

    /**
     * 校验url
     *
     * @param url url
     * @return true表示匹配，false表示不匹配
     */
    private boolean checkUrl(String url, CheckAppInfoDTO dto) {
        String appId = dto.getAppId();
        List<String> linkIds = dto.getLinkIds();

        // An empty url, JSON that parses to null, or JSON with no "page" object all count as a
        // pass.
        if (StringUtils.isNotEmpty(url)) {
            JSONObject urlJson = JSON.parseObject(url);
            if (urlJson != null) {
                JSONObject pageJson = urlJson.getJSONObject("page");
                if (pageJson != null) {
                    String pageType = pageJson.getString("pageType");
                    String pageId = pageJson.getString("pageId");
                    pageJson.getString("pageName");

                    String parentId = pageJson.getString("parentId");
                    // A LINK page fails when its pageId contains one of this app's link ids but
                    // not the app id itself. For example, with appId "100" and linkIds ["555"],
                    // pageId "555" fails and "100_555" passes. All three tests are substring
                    // matches.
                    if (Util.equals(pageType, "LINK") && this.isCurrentAppLink(pageId, linkIds) && !pageId.contains(appId)) {
                        return false;
                    }

                    // For other page kinds, a page that `isSelfApp` judges to be in this app must
                    // mention the app id somewhere in the whole url string, not only in pageId.
                    boolean selfApp = this.isSelfApp(pageType, pageId, parentId, linkIds);
                    if (selfApp && !url.contains(appId)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断是否属于当前应用下的链接
     */
    private boolean isCurrentAppLink(String pageId, List<String> linkIds) {
        // Substring match rather than equality, so a link id that is contained anywhere in the
        // pageId counts.
        for (String linkId : linkIds) {
            if (pageId.contains(linkId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是当前应用下的对象/列表/图表/链接
     *
     * @return true:属于当前应用，false:不属于当前应用
     */
    private boolean isSelfApp(String pageType, String pageId, String parentId, List<String> linkIds) {

        // Unknown page types, or an empty pageType or pageId, default to "not this app", so
        // `checkUrl` does not fail them through this path.
        boolean isSelfApp = false;

        if (StringUtils.isNotEmpty(pageType) && StringUtils.isNotEmpty(pageId)) {
            if ("LAYOUT".equalsIgnoreCase(pageType)) {
                // LAYOUT pageIds are expected in the form "prefix/number"; for example, "x/123"
                // checks whether "123" is in linkIds, while "x/abc" or "a/b/1" are left as false.
                String[] arr = pageId.split("/");
                if (arr.length == 2 && NumberUtils.isDigits(arr[1])) {
                    String objId = Util.null2String(arr[1]);
                    isSelfApp = linkIds.contains(objId);
                }
            } else if ("SEARCH".equalsIgnoreCase(pageType)) {
                // SEARCH, PAGE and REPORT pages are matched by exact equality of the whole pageId
                // against the link ids.
                String listId = Util.null2String(pageId);
                isSelfApp = linkIds.contains(listId);
            } else if ("PAGE".equalsIgnoreCase(pageType)) {
                isSelfApp = linkIds.contains(Util.null2String(pageId));
            } else if ("REPORT".equalsIgnoreCase(pageType)) {
                isSelfApp = linkIds.contains(Util.null2String(pageId));
            } else if (("BASE".equalsIgnoreCase(pageType) || "WORKFLOW".equalsIgnoreCase(pageType))
                    && StringUtils.isNotEmpty(parentId)) {
                // 判断parentId是否是以"_数字"结尾,正则表达式".*_\\d+$"
                boolean otherApp = parentId.matches(".*_\\d+$");
                if (!otherApp) {
                    isSelfApp = true;
                }
            }
        }

        return isSelfApp;
    }

}
