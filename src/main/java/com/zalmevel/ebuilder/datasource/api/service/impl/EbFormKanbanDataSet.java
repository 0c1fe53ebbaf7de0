package com.zalmevel.ebuilder.datasource.api.service.impl;

import static com.zalmevel.ebuilder.datasource.api.service.impl.EbFormDataSetServiceImpl.dataColumn;
import static com.zalmevel.ebuilder.datasource.api.service.impl.EbFormDataSetServiceImpl.tenantKey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanOptionValue;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanOptionValueMul;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanbanOrder;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanOrderDao;
import com.zalmevel.ebuilder.form.view.kanban.utils.EbCommonKanbanHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The kanban of a form served through the form data source (EbFormDataSetServiceImpl): its columns are the options of
 * the form's group field (the form engine's form_field_option rows, as FieldDao.getEbdfOptions reads them) and a column
 * of the rows without a value (id 0, type NO_GROUP, "未分组"); its cards are the form's rows (ebdf_data), in a column by
 * the value of the group field (the option's value key), ordered by the component's card orders (ebdf_kanban_order,
 * the form service's EbCommonEbdfKanbanOrderDao). The parameters are those the components send (BaseServiceImpl.getBaseParams): the
 * form is "objId", else "mainId", else the id of "dataset" (or of config.dataset); the group field "fieldId", else
 * config.group.groupField; the component "compId".
 */
@Component
public class EbFormKanbanDataSet {

    private static final String NO_GROUP_NAME = "未分组";

    private static final List<String> GROUP_FIELD_TYPES = Arrays.asList("Select", "RadioBox", "CheckBox", "ComboSelect");

    private static final List<String> TEXT_FIELD_TYPES = Arrays.asList("Text", "TextArea", "Input");

    private final JdbcTemplate jdbcTemplate;

    private final EbCommonEbdfKanbanOrderDao kanbanOrderDao;

    private final EbCommonKanbanHelper kanbanHelper;

    public EbFormKanbanDataSet(JdbcTemplate jdbcTemplate, EbCommonEbdfKanbanOrderDao kanbanOrderDao, EbCommonKanbanHelper kanbanHelper) {
        this.jdbcTemplate = jdbcTemplate;
        this.kanbanOrderDao = kanbanOrderDao;
        this.kanbanHelper = kanbanHelper;
    }

    /**
     * null becomes "". Callers then treat a missing key and an empty value alike.
     */
    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The form id is looked up in this order: "objId", "mainId", dataset.id, config.dataset.id.
     * The first non-empty one wins. Nothing found is refused. A non-numeric id throws
     * NumberFormatException.
     */
    static Long objId(Map<String, Object> param) {
        String objId = text(param.get("objId"));
        if (objId.isEmpty()) {
            objId = text(param.get("mainId"));
        }
        if (objId.isEmpty() && param.get("dataset") != null) {
            objId = text(JSON.parseObject(JSON.toJSONString(param.get("dataset"))).get("id"));
        }
        if (objId.isEmpty() && param.get("config") != null) {
            JSONObject dataset = JSON.parseObject(JSON.toJSONString(param.get("config"))).getJSONObject("dataset");
            objId = dataset == null ? "" : text(dataset.get("id"));
        }
        if (objId.isEmpty()) {
            throw new ObjNotExistException();
        }
        return Long.valueOf(objId);
    }

    /** The form's field of the given id: id, column (field_N or the field id) and type; refused when not there. */
    Map<String, Object> field(Long objId, String fieldId, String tenantKey) {
        // The given id is matched against both the numeric id and field_id. Only the first row
        // found is used.
        List<Map<String, Object>> fields = jdbcTemplate.queryForList("SELECT id, field_id, field_name, field_type, component_key, number"
                + " FROM ebdf_field WHERE obj_id = ? AND (id = ? OR field_id = ?) AND delete_type = 0 AND tenant_key = ?", objId, fieldId, fieldId, tenantKey);
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("字段不存在");
        }
        Map<String, Object> field = fields.get(0);
        // Column names cannot be bound as parameters, so this name is spliced into later SQL.
        // Backticks inside it are dropped, so the added quoting cannot be closed early. Every
        // caller uses "column" as it comes from here.
        field.put("column", "`" + dataColumn(field).replace("`", "") + "`");
        return field;
    }

    private Map<String, Object> groupField(Map<String, Object> param, Long objId, String tenantKey) {
        String fieldId = text(param.get("fieldId"));
        // config.group.groupField is read only when "fieldId" is missing or empty.
        if (fieldId.isEmpty() && param.get("config") != null) {
            JSONObject group = JSON.parseObject(JSON.toJSONString(param.get("config"))).getJSONObject("group");
            fieldId = group == null ? "" : text(group.get("groupField"));
        }
        return field(objId, fieldId, tenantKey);
    }

    /** An unknown form is refused as the form service does. */
    void requireForm(Long objId, String tenantKey) {
        EbFormDataSetServiceImpl.requireForm(jdbcTemplate, objId, tenantKey);
    }

    /** The columns: the options of the group field in their order, then the column of the rows without a value. */
    private List<Map<String, Object>> columns(Map<String, Object> field, String tenantKey) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Map<String, Object> option : jdbcTemplate.queryForList("SELECT id, name, value_key FROM form_field_option WHERE field_id = ?"
                + " AND delete_type = 0 AND tenant_key = ? ORDER BY show_order, id", field.get("id"), tenantKey)) {
            columns.add(column(text(option.get("id")), option.get("name"), option.get("value_key"), KanbanOptionValue.NORMAL));
        }
        // Everywhere in this class, the no-group column is known by id "0" and a null value key,
        // and it always comes last.
        columns.add(column("0", NO_GROUP_NAME, null, KanbanOptionValue.NO_GROUP));
        return columns;
    }

    private static Map<String, Object> column(String id, Object name, Object valueKey, int type) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put("id", id);
        column.put("name", name);
        column.put("valueKey", valueKey);
        column.put("type", type);
        return column;
    }

    /** The option of the group field (its id; 0 is the column without a value); refused when the field has no such option. */
    private Map<String, Object> option(Map<String, Object> field, Object optionId, String tenantKey) {
        for (Map<String, Object> column : columns(field, tenantKey)) {
            // Ids are compared as text, so numeric and string ids both match. A missing optionId
            // becomes "", matches nothing and is refused.
            if (column.get("id").equals(text(optionId))) {
                return column;
            }
        }
        throw new IllegalArgumentException("分组不存在");
    }

    public Map<String, Object> getOptions(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        requireForm(objId, tenantKey);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("options", columns(groupField(param, objId, tenantKey), tenantKey));
        return result;
    }

    /** The cards of each column (or of the column "optionId"), a page of each ("pageNo", "pageSize"), with the column's count. */
    public Map<String, Object> getKanbanData(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        requireForm(objId, tenantKey);
        Map<String, Object> field = groupField(param, objId, tenantKey);
        // Fields of obj_id 0 are read together with the form's own fields, and obj_id 0 sorts
        // first. When two fields share a field_id, the later value overwrites the earlier one but
        // keeps its position in the card.
        List<Map<String, Object>> fields = jdbcTemplate.queryForList("SELECT id, field_id, number FROM ebdf_field WHERE obj_id IN (0, ?)"
                + " AND delete_type = 0 AND tenant_key = ? ORDER BY obj_id, show_order, id", objId, tenantKey);
        // pageNo is raised to at least 1, so the offset is never negative. pageSize is taken as
        // sent. A non-numeric value throws NumberFormatException.
        int pageNo = Math.max(param.get("pageNo") == null ? 1 : Integer.parseInt(text(param.get("pageNo"))), 1);
        int pageSize = param.get("pageSize") == null ? 10 : Integer.parseInt(text(param.get("pageSize")));
        String column = text(field.get("column"));
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> option : columns(field, tenantKey)) {
            // An optionId that matches no column yields an empty "groups" list rather than an
            // error.
            if (param.get("optionId") != null && !option.get("id").equals(text(param.get("optionId")))) {
                continue;
            }
            // A null value key marks the column without a value (id "0"). Its cards are the rows
            // whose cell is NULL or the empty string.
            boolean noGroup = option.get("valueKey") == null;
            String where = " FROM ebdf_data d WHERE d.obj_id = ? AND d.delete_type = 0 AND d.tenant_key = ? AND "
                    + (noGroup ? "(d." + column + " IS NULL OR d." + column + " = '')" : "d." + column + " = ?");
            List<Object> args = new ArrayList<>(Arrays.asList(objId, tenantKey));
            if (!noGroup) {
                args.add(option.get("valueKey"));
            }
            // The count covers the whole column, not just the returned page.
            Long count = jdbcTemplate.queryForObject("SELECT COUNT(*)" + where, Long.class, args.toArray());
            List<Object> pageArgs = new ArrayList<>();
            pageArgs.add(text(param.get("compId")));
            pageArgs.add(tenantKey);
            pageArgs.addAll(args);
            pageArgs.add(pageSize);
            pageArgs.add((pageNo - 1) * pageSize);
            List<Map<String, Object>> cards = new ArrayList<>();
            // Removing the " FROM ebdf_data d" prefix from the shared WHERE lets the join sit
            // between FROM and WHERE. The placeholders then run: comp_id and tenant (join), the
            // WHERE arguments, limit, offset. pageArgs is built in exactly that order.
            for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT d.* FROM ebdf_data d LEFT JOIN ebdf_kanban_order o ON o.data_id = d.id"
                    + " AND o.comp_id = ? AND o.delete_type = 0 AND o.tenant_key = ?" + where.substring(" FROM ebdf_data d".length())
                    + " ORDER BY o.order_num IS NULL, o.order_num, d.id LIMIT ? OFFSET ?", pageArgs.toArray())) {
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("id", text(row.get("id")));
                for (Map<String, Object> f : fields) {
                    card.put(text(f.get("field_id")), row.get(dataColumn(f)));
                }
                cards.add(card);
            }
            // Each group carries the column's own keys, plus "count" and "datas".
            Map<String, Object> group = new LinkedHashMap<>(option);
            group.put("count", count);
            group.put("datas", cards);
            groups.add(group);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("groups", groups);
        return result;
    }

    /** A new column: a new option "name" of the group field, after the others; a name the field has already is refused. */
    public Map<String, Object> addGroup(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        Map<String, Object> field = groupField(param, objId, tenantKey);
        String name = text(param.get("name"));
        requireNewName(field, name, null, tenantKey);
        // The maxima include deleted options. A new show_order therefore goes after every option
        // the field has had, and the first one gets 0 (from -1).
        Map<String, Object> last = jdbcTemplate.queryForMap("SELECT COALESCE(MAX(show_order), -1) AS show_order,"
                + " COALESCE(MAX(CAST(value_key AS UNSIGNED)), 0) AS value_key FROM form_field_option WHERE field_id = ? AND tenant_key = ?",
                field.get("id"), tenantKey);
        long id = IdGenerator.generate();
        // The new value key is one above the largest numeric key, deleted ones included, e.g. keys
        // "1", "2", "5" give "6"; with no options it is "1".
        String valueKey = String.valueOf(((Number) last.get("value_key")).longValue() + 1);
        jdbcTemplate.update("INSERT INTO form_field_option (id, field_id, name, value_key, show_order, tenant_key) VALUES (?, ?, ?, ?, ?, ?)",
                id, field.get("id"), name, valueKey, ((Number) last.get("show_order")).intValue() + 1, tenantKey);
        return column(String.valueOf(id), name, valueKey, KanbanOptionValue.NORMAL);
    }

    private void requireNewName(Map<String, Object> field, String name, String optionId, String tenantKey) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("分组名称不能为空");
        }
        for (Map<String, Object> column : columns(field, tenantKey)) {
            // The option being renamed is skipped, so keeping its own name passes. For a new
            // option (optionId null) no column is skipped, so "未分组" is refused as well. Names are
            // compared exactly.
            if (name.equals(column.get("name")) && !column.get("id").equals(optionId)) {
                throw new IllegalArgumentException("分组名称已存在");
            }
        }
    }

    /** The column "optionId" renamed to "name". */
    public Map<String, Object> updateGroup(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Map<String, Object> field = groupField(param, objId(param), tenantKey);
        Map<String, Object> option = option(field, param.get("optionId"), tenantKey);
        String name = text(param.get("name"));
        requireNewName(field, name, text(option.get("id")), tenantKey);
        jdbcTemplate.update("UPDATE form_field_option SET name = ? WHERE id = ?", name, Long.valueOf(text(option.get("id"))));
        // The returned map is the column read before the update, with only the name replaced.
        option.put("name", name);
        return option;
    }

    /** The column "optionId" deleted: its option is marked deleted and its cards go to the column without a value. */
    public Map<String, Object> deleteGroup(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        Map<String, Object> field = groupField(param, objId, tenantKey);
        Map<String, Object> option = option(field, param.get("optionId"), tenantKey);
        int moved = 0;
        // The column without a value has no option row. Deleting it changes nothing and answers
        // res false, moved 0.
        if (option.get("valueKey") != null) {
            jdbcTemplate.update("UPDATE form_field_option SET delete_type = 1 WHERE id = ?", Long.valueOf(text(option.get("id"))));
            // Setting the cells to NULL puts the deleted option's cards in the column without a
            // value. "moved" is the count of rows this statement updated.
            moved = jdbcTemplate.update("UPDATE ebdf_data SET " + field.get("column") + " = NULL WHERE obj_id = ? AND tenant_key = ? AND "
                    + field.get("column") + " = ?", objId, tenantKey, option.get("valueKey"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("res", option.get("valueKey") != null);
        result.put("moved", moved);
        return result;
    }

    /** The columns in the order of "optionIds". */
    public Map<String, Object> dragOption(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Map<String, Object> field = groupField(param, objId(param), tenantKey);
        List<?> optionIds = JSON.parseArray(JSON.toJSONString(param.get("optionIds")));
        // Each listed option gets its position in the list as its show_order. Unlisted options
        // keep their old show_order, and ties fall back to id in columns().
        for (int i = 0; i < optionIds.size(); i++) {
            // An unknown id is refused when it is reached, after the ids before it have already
            // been updated.
            Map<String, Object> option = option(field, optionIds.get(i), tenantKey);
            // The column without a value is skipped here; columns() always lists it last.
            if (option.get("valueKey") != null) {
                jdbcTemplate.update("UPDATE form_field_option SET show_order = ? WHERE id = ?", i, Long.valueOf(text(option.get("id"))));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("options", columns(field, tenantKey));
        return result;
    }

    /** The rows "dataIds" (or "dataId") of the form given the value of the column "optionId" (none for column 0). */
    private int moveCards(Map<String, Object> param, Object optionId, List<Long> dataIds) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        Map<String, Object> field = groupField(param, objId, tenantKey);
        Map<String, Object> option = option(field, optionId, tenantKey);
        int moved = 0;
        for (Long dataId : dataIds) {
            // For column "0" the value key is null, so the cell is cleared. Only non-deleted rows
            // of this form and tenant are counted in "moved".
            moved += jdbcTemplate.update("UPDATE ebdf_data SET " + field.get("column") + " = ? WHERE id = ? AND obj_id = ? AND delete_type = 0"
                    + " AND tenant_key = ?", option.get("valueKey"), dataId, objId, tenantKey);
        }
        return moved;
    }

    private static List<Long> ids(Object ids) {
        List<Long> result = new ArrayList<>();
        if (ids != null) {
            for (Object id : JSON.parseArray(JSON.toJSONString(ids))) {
                result.add(Long.valueOf(text(id)));
            }
        }
        return result;
    }

    private static Map<String, Object> moved(int moved) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("res", moved > 0);
        result.put("moved", moved);
        return result;
    }

    /** The card of row "dataId" put in the column "optionId", last in the component's order. */
    public Map<String, Object> addCard(Map<String, Object> param) {
        Long dataId = Long.valueOf(text(param.get("dataId")));
        int moved = moveCards(param, param.get("optionId"), Arrays.asList(dataId));
        // The order is only touched when the row was updated.
        if (moved > 0) {
            // A null "after" puts the card last.
            order(text(param.get("compId")), dataId, null);
        }
        return moved(moved);
    }

    /** The cards of rows "dataIds" taken out of the column "optionId" (to the column without a value) and out of the order. */
    public Map<String, Object> deleteCards(Map<String, Object> param) {
        List<Long> dataIds = ids(param.get("dataIds"));
        // The result is unused. The call only makes sure the group field and the column "optionId"
        // exist before any row changes.
        option(groupField(param, objId(param), tenantKey()), param.get("optionId"), tenantKey());
        int moved = moveCards(param, "0", dataIds);
        for (Long dataId : dataIds) {
            // The order entries are marked deleted only for this component.
            jdbcTemplate.update("UPDATE ebdf_kanban_order SET delete_type = 1 WHERE comp_id = ? AND data_id = ? AND tenant_key = ?",
                    text(param.get("compId")), dataId, tenantKey());
        }
        return moved(moved);
    }

    /** The card of row "dataId" dragged from "originOptionId" to "currentOptionId", right after the card "prevId" (first without). */
    public Map<String, Object> dragCard(Map<String, Object> param) {
        Long dataId = Long.valueOf(text(param.get("dataId")));
        int moved = moveCards(param, param.get("currentOptionId"), Arrays.asList(dataId));
        if (moved > 0) {
            String prevId = text(param.get("prevId"));
            // With no prevId, the card goes first (after 0).
            order(text(param.get("compId")), dataId, prevId.isEmpty() ? Long.valueOf(0) : Long.valueOf(prevId));
        }
        return moved(moved);
    }

    /** The cards of rows "dataIds" moved from the column "srcOptionId" to "destOptionId" (all its cards when none is named). */
    public Map<String, Object> transferGroupCard(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        List<Long> dataIds = ids(param.get("dataIds"));
        // Only with no "dataIds" is srcOptionId read: the ids of every non-deleted card in that
        // column are then moved.
        if (dataIds.isEmpty()) {
            Map<String, Object> field = groupField(param, objId, tenantKey);
            Object valueKey = option(field, param.get("srcOptionId"), tenantKey).get("valueKey");
            String column = text(field.get("column"));
            List<Object> args = new ArrayList<>(Arrays.asList(objId, tenantKey));
            if (valueKey != null) {
                args.add(valueKey);
            }
            dataIds = jdbcTemplate.queryForList("SELECT id FROM ebdf_data WHERE obj_id = ? AND delete_type = 0 AND tenant_key = ? AND "
                    + (valueKey == null ? "(" + column + " IS NULL OR " + column + " = '')" : column + " = ?"), Long.class, args.toArray());
        }
        return moved(moveCards(param, param.get("destOptionId"), dataIds));
    }

    /**
     * The card order of the component: the row is put right after the row "after" (0: first; null: last), the orders of the
     * component are renumbered 1, 2, ... and kept in ebdf_kanban_order (new rows through the form service's EbCommonEbdfKanbanOrderDao).
     */
    private void order(String compId, Long dataId, Long after) {
        String tenantKey = tenantKey();
        List<Long> order = new ArrayList<>();
        for (EbdfKanbanOrder item : kanbanOrderDao.selectByCompId(compId, tenantKey)) {
            // The row is taken out first so it ends up in the order exactly once.
            if (!dataId.equals(item.getDataId())) {
                order.add(item.getDataId());
            }
        }
        // null puts the row at the end and 0 at the start. An "after" row not in the order gives
        // -1, which also means the end. For example, order 7, 8, 9 with dataId 8 after 9: 8 is
        // removed, giving 7, 9; indexOf(9) is 1, so at is 2, giving 7, 9, 8.
        int at = after == null ? order.size() : after == 0 ? 0 : order.indexOf(after) < 0 ? -1 : order.indexOf(after) + 1;
        order.add(at < 0 ? order.size() : at, dataId);
        // The component's whole order is removed (marked-deleted rows too) and written again,
        // numbered 1, 2, 3, ... by position.
        jdbcTemplate.update("DELETE FROM ebdf_kanban_order WHERE comp_id = ? AND tenant_key = ?", compId, tenantKey);
        List<EbdfKanbanOrder> orders = new ArrayList<>();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        SimpleEmployee user = UserContext.getCurrentUser();
        for (int i = 0; i < order.size(); i++) {
            EbdfKanbanOrder item = new EbdfKanbanOrder();
            item.setId(IdGenerator.generate());
            item.setCompId(compId);
            item.setDataId(order.get(i));
            item.setOrderNum(BigDecimal.valueOf(i + 1));
            item.setTenantKey(tenantKey);
            // With no current user, the creator is left null.
            item.setCreator(user == null ? null : user.getEmployeeId());
            item.setCreateTime(now);
            item.setUpdateTime(now);
            item.setDeleteType(0);
            orders.add(item);
        }
        kanbanOrderDao.insertList(orders);
    }

    /** The card order of the component "compId" (the form service's EbCommonEbdfKanbanOrderDao). */
    public Map<String, Object> getOrders(Map<String, Object> param) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (EbdfKanbanOrder item : kanbanOrderDao.selectByCompId(text(param.get("compId")), tenantKey())) {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("dataId", text(item.getDataId()));
            order.put("orderNum", item.getOrderNum());
            orders.add(order);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("orders", orders);
        return result;
    }

    /** The values of a group ("groupType", "fieldId", "values") as the kanban view saves them (the form service's EbCommonKanbanHelper). */
    public Map<String, Object> saveKanbanOption(Map<String, Object> param) {
        // groupType defaults to 0 and an empty fieldId is passed as null. A non-numeric value
        // throws NumberFormatException.
        int groupType = param.get("groupType") == null ? 0 : Integer.parseInt(text(param.get("groupType")));
        String fieldId = text(param.get("fieldId"));
        List<KanbanOptionValueMul> values = param.get("values") == null ? null
                : JSON.parseArray(JSON.toJSONString(param.get("values")), KanbanOptionValueMul.class);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("values", kanbanHelper.retriveKanbanOptionValues(groupType, fieldId.isEmpty() ? null : Long.valueOf(fieldId), values,
                UserContext.getCurrentUser()));
        return result;
    }

    /** For the rows "dataIds": the column each card stands in and its place in the component's order. */
    public Map<String, Object> getExtraCardInfo(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        Map<String, Object> field = groupField(param, objId, tenantKey);
        Map<String, String> optionOf = new LinkedHashMap<>();
        for (Map<String, Object> column : columns(field, tenantKey)) {
            // The key is the value key as text. The no-group column's null key becomes "", so NULL
            // and empty cells both map to "0".
            optionOf.put(text(column.get("valueKey")), text(column.get("id")));
        }
        Map<Long, BigDecimal> orderOf = new LinkedHashMap<>();
        for (EbdfKanbanOrder item : kanbanOrderDao.selectByCompId(text(param.get("compId")), tenantKey)) {
            orderOf.put(item.getDataId(), item.getOrderNum());
        }
        Map<String, Object> infos = new LinkedHashMap<>();
        for (Long dataId : ids(param.get("dataIds"))) {
            List<Object> values = jdbcTemplate.queryForList("SELECT " + field.get("column") + " FROM ebdf_data WHERE id = ? AND obj_id = ?"
                    + " AND delete_type = 0 AND tenant_key = ?", Object.class, dataId, objId, tenantKey);
            // A row not found for this form (or marked deleted) is left out of "infos".
            if (!values.isEmpty()) {
                Map<String, Object> info = new LinkedHashMap<>();
                // A cell that matches no option also goes to column "0".
                info.put("optionId", optionOf.getOrDefault(text(values.get(0)), "0"));
                // orderNum is null when the card has no entry in the component's order.
                info.put("orderNum", orderOf.get(dataId));
                infos.put(String.valueOf(dataId), info);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("infos", infos);
        return result;
    }

    private List<Map<String, Object>> fieldsOf(Map<String, Object> param, List<String> types) {
        String tenantKey = tenantKey();
        Long objId = objId(param);
        requireForm(objId, tenantKey);
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT id, field_id, field_name, field_type, component_key FROM ebdf_field"
                + " WHERE obj_id = ? AND delete_type = 0 AND tenant_key = ? ORDER BY show_order, id", objId, tenantKey)) {
            // A field matches when either its field_type or its component_key is in the list. A
            // null list lets every field through.
            if (types == null || types.contains(text(row.get("field_type"))) || types.contains(text(row.get("component_key")))) {
                Map<String, Object> field = new LinkedHashMap<>();
                field.put("id", text(row.get("id")));
                field.put("fieldId", row.get("field_id"));
                field.put("name", row.get("field_name"));
                field.put("type", row.get("field_type"));
                fields.add(field);
            }
        }
        return fields;
    }

    /** The form's fields that can group a kanban (select, radio, check box fields). */
    public Map<String, Object> getSelectFields(Map<String, Object> param) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fields", fieldsOf(param, GROUP_FIELD_TYPES));
        return result;
    }

    /** The advanced search of the kanban: every field of the form is a condition. */
    public Map<String, Object> getSearch(Map<String, Object> param) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("conditions", fieldsOf(param, null));
        return result;
    }

    /** The quick search of the kanban: the form's text fields. */
    public Map<String, Object> getQuickSearch(Map<String, Object> param) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fields", fieldsOf(param, TEXT_FIELD_TYPES));
        return result;
    }

    private static Map<String, Object> menu(String key, String name) {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("key", key);
        menu.put("name", name);
        return menu;
    }

    /** The menu of the kanban: a column or a card is added (the routes addGroup, addCard). */
    public Map<String, Object> getKanbanMenu(Map<String, Object> param) {
        // The lookup only refuses a form or group field that is not there; the menus themselves do
        // not depend on it.
        groupField(param, objId(param), tenantKey());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("menus", Arrays.asList(menu("addGroup", "新建分组"), menu("addCard", "新建卡片")));
        return result;
    }

    /** The menu of the column "optionId": an option column is renamed, deleted or its cards moved; the column without a value only moves its cards. */
    public Map<String, Object> getOptionMenu(Map<String, Object> param) {
        String tenantKey = tenantKey();
        Map<String, Object> option = option(groupField(param, objId(param), tenantKey), param.get("optionId"), tenantKey);
        List<Map<String, Object>> menus = new ArrayList<>();
        // Only an option column can be renamed or deleted. Every column, including "0", can move
        // all its cards.
        if (option.get("valueKey") != null) {
            menus.add(menu("updateGroup", "重命名"));
            menus.add(menu("deleteGroup", "删除分组"));
        }
        menus.add(menu("transferGroupCard", "移动全部卡片"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("menus", menus);
        return result;
    }

    /** The buttons of a card: it is moved, dragged or taken out of its column (the routes transferGroupCard, dragCard, deleteCards). */
    public Map<String, Object> getKanbanButtons(Map<String, Object> param) {
        groupField(param, objId(param), tenantKey());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("buttons", Arrays.asList(menu("transferGroupCard", "移动"), menu("dragCard", "拖动"), menu("deleteCards", "移出分组")));
        return result;
    }
}
