/*
 * Keeps relation-view reference rows in step with browser-field settings sent as queue messages.
 * Each message holds a JSON array of field bindings, and the listener loads the stored references
 * for those field ids. Each binding is sorted into an insert, an update or a soft delete by two
 * things: whether a reference already exists and whether its config turns the relation view on.
 * The three lists are then written in batches. Any exception is caught and turns the returned
 * result to failure rather than escaping the listener.
 */
package com.zalmevel.ebuilder.form.browser.listener.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.common.async.consumer.dynamic.queue.AsyncDynamicQueue;
import com.zalmevel.common.form.FreeFormAssistService;
import com.zalmevel.common.form.dto.msg.FormFieldBindRelDto;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.core.service.relateview.RelateViewReferencesPOBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @description: 以EBuilder形式创建浏览按钮的同步数据给开放关系视图的异步消息队列消费注册类
 */
@Service
public class SyncEbuilderBrowserInfoEventBusRegister implements AsyncDynamicQueue {

    private static final Logger log = LoggerFactory.getLogger(SyncEbuilderBrowserInfoEventBusRegister.class);

    @Value("${weaver.publishkit.groupModule:}")
    private String groupModule;

    @Autowired
    private RelateViewReferencesPOBaseService relateViewReferencesPOBaseService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private FreeFormAssistService freeFormAssistService;

    /**
     * 同步EB浏览按钮列表开放信息给关系视图
     */
    public static final String EBUILDER_BROWSER_LIST_QUOTE_SYNC_QUEUE = "EBuilderBrowserListQuoteSyncQueue";

    /**
     * The queue name is the constant with the groupModule property appended, so an empty property
     * leaves just the constant.
     */
    @AsyncListener(queues = EBUILDER_BROWSER_LIST_QUOTE_SYNC_QUEUE + "${weaver.publishkit.groupModule:}")
    public AsyncListenerResultBean received(AsyncBean<String> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        // Status is set to true up front and changed to false only when processing throws.
        asyncListenerResultBean.setStatus(true);
        SimpleEmployee user;
        try {
            // The user resolved from the message's employee id and tenant key is passed to the
            // reference lookup and stamped onto new rows.
            user = hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(asyncBean.getEmployeeId()), asyncBean.getTenantKey());
            List<FormFieldBindRelDto> formFieldBindRelDtos = JSONArray.parseArray(asyncBean.getMessage(), FormFieldBindRelDto.class);
            if (Util.isNotEmpty(formFieldBindRelDtos)) {
                // The first binding's module is used for every inserted row in this message.
                String module = formFieldBindRelDtos.get(0).getModule();
                // 查找已有被关联视图数据
                List<Long> openRelateViewFieldIdList = formFieldBindRelDtos.stream().map(e -> Util.getLongValue(e.getFieldId())).collect(Collectors.toList());
                List<RelateViewReferencesPO> relateViewReferences = relateViewReferencesPOBaseService.getRelateViewReferencesByFieldId(openRelateViewFieldIdList, user);
                // Collectors.toMap throws on a repeated field id, and the catch below turns that
                // into a failed result.
                Map<String, RelateViewReferencesPO> relateViewReferencesPOMap = relateViewReferences.stream().collect(Collectors.toMap(e -> Util.null2String(e.getFieldId()), e -> e));
                List<String> referencesFieldIdList = relateViewReferences.stream().map(e -> Util.null2String(e.getFieldId())).collect(Collectors.toList());
                List<RelateViewReferencesPO> addList = new ArrayList<>();
                List<RelateViewReferencesPO> updateList = new ArrayList<>();
                List<RelateViewReferencesPO> deleteList = new ArrayList<>();
                // Example: binding A is already stored with openRelateView true, so it gets the
                // new listId and goes to updateList. Binding B is unknown and open, so it becomes
                // a new row in addList. An unknown binding with the view closed adds nothing.
                for (FormFieldBindRelDto formFieldBindRelDto : formFieldBindRelDtos) {
                    // A missing fieldConfig is treated as an empty object, which makes the view
                    // read as closed and leaves pageId empty.
                    JSONObject otherPropertiesJson = (JSONObject) Util.emptyOr(formFieldBindRelDto.getFieldConfig(), new JSONObject());
                    JSONArray relateViewData = otherPropertiesJson.getJSONArray("relateViewData");
                    boolean openRelateView = Util.getBooleanValue(otherPropertiesJson.getString("openRelateView"));
                    String pageId = "";
                    if (Util.isNotEmpty(relateViewData)) {
                        // Only the first relateViewData entry counts, and its id becomes the list
                        // id.
                        JSONObject jsonObject = Util.emptyOr(relateViewData.getJSONObject(0), new JSONObject());
                        pageId = jsonObject.getString("id");
                    }
                    // The stored field ids are strings, so the message's Long field id is looked up as one.
                    boolean recorded = referencesFieldIdList.contains(Util.null2String(formFieldBindRelDto.getFieldId()));
                    // 已有记录且打开了关系视图，在已有记录中找到对应数据把listId更新即可
                    if (recorded && openRelateView) {
                        RelateViewReferencesPO referencesPO = relateViewReferencesPOMap.get(Util.null2String(formFieldBindRelDto.getFieldId()));
                        referencesPO.setListId(Util.getLongValue(pageId));
                        referencesPO.setUpdateTime(DateUtils.getCurrentTimestamp());
                        updateList.add(referencesPO);
                    } else if (recorded && !openRelateView) {
                        RelateViewReferencesPO referencesPO = relateViewReferencesPOMap.get(Util.null2String(formFieldBindRelDto.getFieldId()));
                        // 若选了关系视图，却未打开要记录的权限，在已有记录中找到对应数据逻辑删除
                        referencesPO.setUpdateTime(DateUtils.getCurrentTimestamp());
                        referencesPO.setDeleteType(3);
                        deleteList.add(referencesPO);
                    } else {
                        if (openRelateView) {
                            // 若既未有记录，且打开了关系视图设置，那么该字段在关联视图里是打开的，对应插入一条数据
                            RelateViewReferencesPO referencesPO = new RelateViewReferencesPO();
                            referencesPO.setFieldModule(module);
                            referencesPO.setFieldId(Util.getLongValue(formFieldBindRelDto.getFieldId()));
                            referencesPO.setFormId(Util.getLongValue(formFieldBindRelDto.getFormId()));
                            referencesPO.setListId(Util.getLongValue(pageId));
                            // Fills the inherited base attributes from the resolved user before
                            // the row is saved.
                            BaseEntityUtil.initBaseAttr(referencesPO, user);
                            addList.add(referencesPO);
                        }
                    }
                }
                // Inserts, updates and soft deletes are separate batch calls, and each is skipped
                // when its list is empty.
                if (Util.isNotEmpty(addList)) {
                    relateViewReferencesPOBaseService.saveBatch(addList);
                }
                if (Util.isNotEmpty(updateList)) {
                    relateViewReferencesPOBaseService.updateBatchById(updateList);
                }
                if (Util.isNotEmpty(deleteList)) {
                    // Deletions are logical, so they are saved as updates carrying the deleteType
                    // and update time set above.
                    relateViewReferencesPOBaseService.updateBatchById(deleteList);
                }
            }
        } catch (Exception e) {
            // The error is logged and the result reports failure for the message.
            log.error("同步关联视图引用信息报错：", e);
            // The JSON parse, the lookups and the batch writes are all inside this try, so a
            // failure in any of them reports false.
            asyncListenerResultBean.setStatus(false);
        }

        return asyncListenerResultBean;
    }

    @Override
    public String initAsyncDynamicQueue() {
        return null;
    }

}
