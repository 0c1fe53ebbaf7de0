/*
 * Stores, updates, copies and reads the description text attached to a view (table or field) id,
 * always scoped to the caller's tenant key. Each add and update accepts either a Map, whose
 * "nameAlias" becomes the text and "nameAliasLabelId" the multilingual label id, or any other
 * non-empty value, whose toString() becomes the text. The update looks up the existing row first
 * and either overwrites it or inserts one. Reads batch-resolve translations for rows that carry a
 * multilingual label id before converting them to DTOs. Copying duplicates the row under a new id
 * and clones its multilingual label set.
 */
package com.zalmevel.ebuilder.form.base.service.viewdescribe.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.viewdescribe.ViewDescribeDao;
import com.zalmevel.ebuilder.form.base.dao.viewdescribe.po.ViewDescribePO;
import com.zalmevel.ebuilder.form.base.entity.viewdescribe.ViewDescribeDto;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.viewdescribe.ViewDescribe;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 表格注释相关表操作类
 */
@Service
public class ViewDescribeServiceImpl extends EbBaseServiceImpl<ViewDescribeDao, ViewDescribePO> implements ViewDescribeService,
        MultilangSetService {

    /**
     * Used only on the error paths of getViewDescribeList and castViewToDto, where exceptions are
     * logged instead of rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(ViewDescribeServiceImpl.class);

    @Autowired
    private ViewDescribeDao viewDescribeDao;

    /**
     * Clones multilingual label sets when a description is copied to another view.
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    /**
     * Always inserts a new row, without checking whether the view already has a description.
     */
    @Override
    public void addViewDescribe(Long viewId, Object describe, SimpleEmployee currentEmployee) {
        ViewDescribe viewDescribe = new ViewDescribe();
        String advanceDescribe = "";
        // With a Map, the label id is parsed from its string form and syncMultilangsetValue is
        // called with the same map, so the stored text and the label both come from that one map.
        if (describe != null && describe instanceof Map) {
            Map<String, Object> describeMap = (Map<String, Object>) describe;
            advanceDescribe = Util.null2String(describeMap.get("nameAlias"));
            viewDescribe.setViewDescribeLabelId(
                    Util.getLongValue(Util.null2String(describeMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(describeMap);
        } else if(Util.isNotEmpty(describe)){
            advanceDescribe = describe.toString();
        }
        // The base entity attributes are filled from the employee first; the view id and text are
        // then set on top of them.
        BaseEntityUtil.initBaseAttr(viewDescribe, currentEmployee);
        viewDescribe.setViewId(viewId);
        viewDescribe.setDescribe(advanceDescribe);
        viewDescribeDao.insertSelective(viewDescribe);
    }
    /**
     * Same parsing as the SimpleEmployee overload; only the source of the base attributes differs.
     */
    @Override
    public void addViewDescribe(Long viewId, Object describe, User currentUser) {
        ViewDescribe viewDescribe = new ViewDescribe();
        String advanceDescribe = "";
        if (describe != null && describe instanceof Map) {
            Map<String, Object> describeMap = (Map<String, Object>) describe;
            advanceDescribe = Util.null2String(describeMap.get("nameAlias"));
            viewDescribe.setViewDescribeLabelId(
                    Util.getLongValue(Util.null2String(describeMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(describeMap);
        } else if(Util.isNotEmpty(describe)){
            advanceDescribe = describe.toString();
        }
        BaseEntityUtil.initBaseAttr(viewDescribe, currentUser);
        viewDescribe.setViewId(viewId);
        viewDescribe.setDescribe(advanceDescribe);
        viewDescribeDao.insertSelective(viewDescribe);
    }

    /**
     * 自动保存模式下，更新 描述加自动保存
     * @param viewId 表或字段id
     * @param describe
     * @param currentUser    当前用户
     */
    @Override
    public void updateViewDescribe(Long viewId, Object describe, User currentUser) {
        // Looking up the current row for this view and tenant decides whether the new values
        // update it or become a new insert.
        ViewDescribe oldViewDescribe = viewDescribeDao.getViewDescribe(viewId, currentUser.getTenantKey());
        ViewDescribe viewDescribe = new ViewDescribe();
        String advanceDescribe = "";
        if (describe != null && describe instanceof Map) {
            Map<String, Object> describeMap = (Map<String, Object>) describe;
            advanceDescribe = Util.null2String(describeMap.get("nameAlias"));
            viewDescribe.setViewDescribeLabelId(
                    Util.getLongValue(Util.null2String(describeMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(describeMap);
        } else if(Util.isNotEmpty(describe)){
            advanceDescribe = describe.toString();
        }
        // An existing row keeps its id, but creator and createTime are reset to the current user
        // and now, together with updateTime, before the update.
        if (oldViewDescribe != null) {
            viewDescribe.setId(oldViewDescribe.getId());
            viewDescribe.setViewId(viewId);
            viewDescribe.setDescribe(advanceDescribe);
            viewDescribe.setTenantKey(currentUser.getTenantKey());
            viewDescribe.setCreator(currentUser.getEmployeeId());
            viewDescribe.setCreateTime(DateUtils.getCurrentTimestamp());
            viewDescribe.setUpdateTime(DateUtils.getCurrentTimestamp());
            viewDescribeDao.updateViewDescribe(viewDescribe);
        } else {
            // With no row yet, the branch behaves like addViewDescribe with a User.
            BaseEntityUtil.initBaseAttr(viewDescribe, currentUser);
            viewDescribe.setDescribe(advanceDescribe);
            viewDescribe.setViewId(viewId);
            viewDescribe.setDescribe(advanceDescribe);
            viewDescribeDao.insertSelective(viewDescribe);
        }
    }

    @Override
    public List<ViewDescribeDto> getViewDescribeList(List<Long> viewIds, SimpleEmployee currentEmployee) {
        // Rows are loaded for all requested view ids in the employee's tenant; an empty result
        // falls through to the empty list at the end.
        List<ViewDescribe> viewDescribeList = this.viewDescribeDao.selectByViewIds(viewIds, currentEmployee.getTenantKey());
        try {

            if (!CollectionUtils.isEmpty(viewDescribeList)) {
                List<ViewDescribeDto> dtoList = new ArrayList<>();
                // Only rows with an internationalized label id go into the lookup map; two rows
                // sharing a label id make Collectors.toMap throw IllegalStateException, which the
                // catch below turns into an empty result.
                Map<Long, String> viewDescribe = viewDescribeList.stream()
                        .filter(viewDescribe1 -> hasBeenInternationalized(viewDescribe1.getViewDescribeLabelId()))
                        .collect(Collectors.toMap(ViewDescribe::getViewDescribeLabelId, ViewDescribe::getDescribe));
                // One batch call fetches the translated text for every collected label id, for
                // this employee and tenant.
                Map<Long, String> i18nViewDescribe = getMultilingualForBatch(viewDescribe, "", currentEmployee.getEmployeeId(), currentEmployee.getTenantKey());
                viewDescribeList.stream().forEach(e -> {
                    Long viewDescribeLabelId = e.getViewDescribeLabelId();
                    // Internationalized rows get their text replaced by the translation; a label
                    // id absent from the returned map sets the text to null.
                    if (hasBeenInternationalized(viewDescribeLabelId)) {
                        e.setDescribe(i18nViewDescribe.get(viewDescribeLabelId));
                    }
                    dtoList.add(castViewToDto(e, currentEmployee));
                });

                return dtoList;
            }
        } catch (Exception e) {
            logger.error("[getViewDescribeList][error][{}]", e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    @Override
    public void deleteViewDescribe(List<Long> viewIds, String tenantKey) {
        // Deletes the descriptions of every given view id within the tenant in a single DAO call.
        this.viewDescribeDao.deleteViewDescribe(viewIds, tenantKey);
    }

    @Override
    public void copyViewDescribe(Long srcViewId, Long targetViewId, SimpleEmployee currentUser) {
        // Nothing is copied when the source view has no description in the current tenant.
        ViewDescribe srcViewDescribe = this.viewDescribeDao.getViewDescribe(srcViewId, currentUser.getTenantKey());
        if(srcViewDescribe != null) {
            ViewDescribe targetViewDescribe = new ViewDescribe();
            // After the property copy, the identity, owner, tenant, timestamps and view id are
            // overwritten, and the label id is replaced by a freshly copied multilingual set so
            // the two rows do not share one label.
            BeanUtils.copyProperties(srcViewDescribe, targetViewDescribe);
            targetViewDescribe.setId(IdGenerator.generate());
            targetViewDescribe.setCreator(currentUser.getEmployeeId());
            targetViewDescribe.setTenantKey(currentUser.getTenantKey());
            targetViewDescribe.setCreateTime(DateUtils.getCurrentTimestamp());
            targetViewDescribe.setUpdateTime(DateUtils.getCurrentTimestamp());
            targetViewDescribe.setViewId(targetViewId);
            targetViewDescribe.setViewDescribeLabelId(this.mutilangSetUtil.copyMultilangeSetV2(srcViewDescribe.getViewDescribeLabelId(),currentUser.getEmployeeId(), currentUser.getTenantKey()));
            this.viewDescribeDao.insertSelective(targetViewDescribe);
        }
    }

    private void handleMultilingSet(Long tableDataId, Map<String, Object> nameMap, User user, String tableField) {
        this.mutilangSetUtil.saveEBFormMultilingual(tableDataId, nameMap, tableField, user.getEmployeeId(), user.getTenantKey());
        this.mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    /**
     * Copies the view id and text, then for internationalized rows replaces the text with the
     * value built by packingMultilangsetMap from that text and label id. A failure is logged and
     * the partly filled DTO is still returned.
     */
    private ViewDescribeDto castViewToDto(ViewDescribe viewDescribe, SimpleEmployee currentEmployee) {
        ViewDescribeDto viewDescribeDto = new ViewDescribeDto();
        try {
            viewDescribeDto.setViewId(viewDescribe.getViewId());
            viewDescribeDto.setDescribe(viewDescribe.getDescribe());
            if (hasBeenInternationalized(viewDescribe.getViewDescribeLabelId())) {
                viewDescribeDto.setDescribe(packingMultilangsetMap(viewDescribe.getDescribe(), viewDescribe.getViewDescribeLabelId()));
            }
        } catch (Exception e) {
            logger.error("[castViewToDto][error]:" + e.getMessage(), e);
        }
        return viewDescribeDto;
    }
}
