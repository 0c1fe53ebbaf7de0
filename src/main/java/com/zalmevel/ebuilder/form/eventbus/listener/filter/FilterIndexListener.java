/*
 * Creates database indexes for fields used in list search filters, and can drop indexes it created
 * for given fields. On a filter event it resolves the object id, falling back to the list's
 * object, and collects filtered and grouped field ids from the shared or the personal filter. It
 * gathers the filter fields of all views of the object and hands everything to the index utility
 * on a separate thread pool. Its indexes are recognised by a name prefix, which a configured value
 * may replace on each event. The handler does not call deleteSearchIndex, which drops prefixed
 * indexes whose columns belong to the requested fields.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.filter;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.base.utils.AutoCreateIndexUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntityMulForPersonal;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntityMulForPersonal;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMulForPersonal;
import com.zalmevel.ebuilder.form.common.eventbus.listener.FilterEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.FilterEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 视图高级筛选 创建索引
 *
 **/
@Service
@Lazy(false)
public class FilterIndexListener implements FilterEventBusListener {

    /**
     * Static and mutable: each event overwrites it with the configured prefix when that is
     * non-empty, and deleteSearchIndex reads whatever value the last event left, starting from
     * search_.
     */
    public static String INDEX_PREFIX = "search_";

    /**
     * Passed to createIndex as its maximum index count.
     */
    private final static int MAX_INDEX_COUNT = 10;

    private static final Logger logger = LoggerFactory.getLogger(FilterIndexListener.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private AutoCreateIndexUtil autoCreateIndexUtil;
    @Autowired
    private EbCommonListFilterDao listFilterDao;
    @Autowired
    private EbCommonListDao ebCommonListDao;

    @Override
    public void dealWithEvent(FilterEventBusMessage message) {
        // The whole handler is wrapped so that any failure, including a message with neither
        // filter set, is logged instead of propagating to the event bus.
        try {
            String searchIndexPrefix = ebuilderConfiguration.getListConfig().getSearchIndexPrefix();
            if (Util.isNotEmpty(searchIndexPrefix)) {
                INDEX_PREFIX = searchIndexPrefix;
            }

            Long objId;
            Long listId;
            // The shared filter takes precedence; the personal filter is read only when the shared
            // one is absent.
            if (message.getSearchFilter() != null) {
                objId = message.getSearchFilter().getObjId();
                listId = message.getSearchFilter().getListId();
            } else {
                objId = message.getSearchFilterPersonal().getObjId();
                listId = message.getSearchFilterPersonal().getListId();
            }

            // A missing or non-positive object id such as 0 is recovered from the list record for
            // listId; if that also yields none, the event is ignored.
            if (objId == null || objId <= 0) {
                List listInfo = ebCommonListDao.selectByPrimaryKey(listId);
                if (Util.isNotEmpty(listInfo)) {
                    objId = listInfo.getObjId();
                }
            }

            if (objId == null || objId <= 0) {
                return;
            }
            // 筛选中的字段id
            java.util.List<Long> indexFiledIds;
            // The same choice as above decides which filter the field ids come from.
            if (message.getSearchFilter() != null) {
                indexFiledIds = getFieldIds(message.getSearchFilter());
            } else {
                indexFiledIds = getFieldIdsPersonal(message.getSearchFilterPersonal());
            }
            SimpleEmployee user = message.getEmployee();
            // 获取所有视图的筛选字段
            java.util.List<Long> otherFields = listFilterDao.getFieldForFilterByObjId(objId, user.getTenantKey());
            // Copied into an effectively final local, because objId is reassigned above and a
            // lambda may only capture effectively final variables.
            Long finalObjId = objId;
            // Index creation runs asynchronously on autoIndexThreadPool. The handler returns
            // before it finishes, and exceptions thrown inside createIndex are not caught by the
            // surrounding try.
            CompletableFuture.runAsync(() -> autoCreateIndexUtil.createIndex(user, finalObjId, INDEX_PREFIX, indexFiledIds, MAX_INDEX_COUNT, otherFields), EbuilderFormThreadPoolConfig.getThreadPool("autoIndexThreadPool"));
        } catch (Exception e) {
            logger.error("创建索引失败", e);
        }
    }

    /**
     * Collects common-filter field ids, then group field ids, in first-seen order without
     * duplicates, dropping empty values and -1. Common ids [5, 7] and group ids [7, -1] give [5,
     * 7]. Either list may be null and is then skipped by Optional.ofNullable.
     */
    @NotNull
    private static java.util.List<Long> getFieldIds(SearchFilterEntity searchFilter) {
        java.util.List<ListFilterEntity> commonFilters = searchFilter.getCommonFilters();
        java.util.List<ListGroupEntity> groupFilters = searchFilter.getGroupFilters();
        Set<Long> indexFields = new LinkedHashSet<>();
        Optional.ofNullable(commonFilters).ifPresent(list -> list.forEach(e -> indexFields.add(e.getFieldId())));
        Optional.ofNullable(groupFilters).ifPresent(list -> list.forEach(e -> indexFields.add(e.getGroupField())));
        return indexFields.stream().filter(e -> Util.isNotEmpty(e) && e != -1).collect(Collectors.toList());
    }

    /**
     * Same collection as getFieldIds but for personal filters, whose field ids pass through
     * Util.getLongValue before de-duplication and the -1 check.
     */
    @NotNull
    private static java.util.List<Long> getFieldIdsPersonal(SearchFilterEntityMulForPersonal searchFilter) {
        java.util.List<ListFilterEntityMulForPersonal> commonFilters = searchFilter.getCommonFilters();
        java.util.List<ListGroupEntityMulForPersonal> groupFilters = searchFilter.getGroupFilters();
        Set<Long> indexFields = new LinkedHashSet<>();
        Optional.ofNullable(commonFilters).ifPresent(list -> list.forEach(e -> indexFields.add(Util.getLongValue(e.getFieldId()))));
        Optional.ofNullable(groupFilters).ifPresent(list -> list.forEach(e -> indexFields.add(Util.getLongValue(e.getGroupField()))));
        return indexFields.stream().filter(e -> Util.isNotEmpty(e) && e != -1).collect(Collectors.toList());
    }

    // 删除废弃的索引
    public void deleteSearchIndex(java.util.List<Long> fieldIds, SimpleEmployee employee) {
        // Subform fields are excluded. The object, and so the tables searched, comes from the
        // first remaining field, which treats every requested field as belonging to that one
        // object.
        java.util.List<Field> fields = fieldPublicDao.getFieldInfoByIds(null, fieldIds, employee).stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
        // If no main-table field remains, nothing is looked up or dropped.
        if (Util.isNotEmpty(fields)) {
            Long objId = fields.get(0).getObjId();
            Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
            // Maps column name to field id; Collectors.toMap throws IllegalStateException if two
            // fields share a column name.
            Map<String, Long> colName2FieldId = fields.stream().collect(Collectors.toMap(Field::getColumnName, BaseEntity::getId));
            java.util.List<FormTable> allTables = multiPhysicalTableService.findAllTable(Util.getLongValue(obj.getFormId()), false, employee);
            // All physical tables of the form are joined with commas, for example t_a,t_b, into
            // one argument for the index query.
            String tableNames = allTables.stream().map(FormTable::getTableName).collect(Collectors.joining(","));
            java.util.List<ColumnIndexEntity> existIndexes = objSystemFieldInitDao.getTableIndexForFilter(tableNames);
            // Only indexes whose names start with the current INDEX_PREFIX are candidates, so
            // indexes under any other name are never dropped.
            existIndexes = existIndexes.stream().filter(e -> Util.isNotEmpty(e.getIndexName()) && e.getIndexName().startsWith(INDEX_PREFIX)).collect(Collectors.toList());
            // Index column names are lower-cased before lookup, so a match also needs the field's
            // column name to be lower case.
            existIndexes.forEach(e -> e.setColumnName(e.getColumnName().toLowerCase()));
            java.util.List<ColumnIndexEntity> willDeleteIndexes = new ArrayList<>();
            for (ColumnIndexEntity index : existIndexes) {
                // Indexes on system-field columns are kept even when they carry the prefix.
                if (SystemFieldEnum.checkSystemField(index.getColumnName())) {
                    continue;
                }
                Long fieldId = colName2FieldId.get(index.getColumnName());
                // Only indexes on columns of the requested fields are dropped: with fieldIds [5],
                // a search_ index on field 5's column goes and one on field 7's column stays.
                if (Util.isEmpty(fieldId) || !fieldIds.contains(fieldId)) {
                    continue;
                }
                willDeleteIndexes.add(index);
            }
            for (ColumnIndexEntity index : willDeleteIndexes) {
                // Each drop is attempted on its own, so a failed drop is logged and the remaining
                // drops still run.
                try {
                    objSystemFieldInitDao.deleteIndex(index.getTableName(), index.getIndexName());
                } catch (Exception e) {
                    logger.error("删除索引失败", e);
                }
            }
        }
    }
}
