package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilter;
import com.zalmevel.ebuilder.form.view.calendar.service.EbCommonCalendarResourceService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The calendar of a form served through the form data source (EbFormDataSetServiceImpl), which hands it the calendar's
 * config: its events are the rows (ebdf_data) of the form (baseInfo.objId, else the dataset's) whose date field
 * baseInfo.startTimeField (to baseInfo.endTimeField, when set) falls in the days "startDate" to "endDate" (every row
 * without them), titled by the field baseInfo.titlefieldid (the row's name without it), as the calendar view saves its
 * base info (EbCommonCalendarResourceServiceImpl); its filters are the calendar view's (the form service's
 * EbCommonCalendarResourceService, view baseInfo.id).
 */
@Component
public class EbFormCalendarDataSet {

    private final JdbcTemplate jdbcTemplate;

    private final EbFormKanbanDataSet fields;

    private final EbCommonCalendarResourceService calendarResourceService;

    public EbFormCalendarDataSet(JdbcTemplate jdbcTemplate, EbFormKanbanDataSet fields,
            @Qualifier("ebuilderform_EbCommonCalendarResourceServiceImpl") EbCommonCalendarResourceService calendarResourceService) {
        this.jdbcTemplate = jdbcTemplate;
        this.fields = fields;
        this.calendarResourceService = calendarResourceService;
    }

    private static String text(Object value) {
        return EbFormKanbanDataSet.text(value);
    }

    private static Map<String, Object> baseInfo(Map<String, Object> config) {
        // The JSON round trip turns baseInfo, a map or a bean alike, into a map. A missing
        // baseInfo becomes an empty map, so its lookups give null.
        Map<String, Object> baseInfo = config == null || config.get("baseInfo") == null ? null : JSON.parseObject(JSON.toJSONString(config.get("baseInfo")));
        return baseInfo == null ? new LinkedHashMap<>() : baseInfo;
    }

    /** The events of the form in the days asked for, first start first: id, title, start and end. */
    public Map<String, Object> getCalendarData(Map<String, Object> config) {
        String tenantKey = EbFormDataSetServiceImpl.tenantKey();
        Map<String, Object> baseInfo = baseInfo(config);
        // With no config, the empty base info stands in, so no date bounds apply.
        config = config == null ? baseInfo : config;
        // The form comes from baseInfo.objId when set, else from the config itself.
        Long objId = EbFormKanbanDataSet.objId(text(baseInfo.get("objId")).isEmpty() ? config : baseInfo);
        fields.requireForm(objId, tenantKey);
        String start = text(fields.field(objId, text(baseInfo.get("startTimeField")), tenantKey).get("column"));
        String end = text(baseInfo.get("endTimeField")).isEmpty() ? start
                : text(fields.field(objId, text(baseInfo.get("endTimeField")), tenantKey).get("column"));
        // Without a title field, the row's name column is the title.
        String title = text(baseInfo.get("titlefieldid")).isEmpty() ? "`name`"
                : text(fields.field(objId, text(baseInfo.get("titlefieldid")), tenantKey).get("column"));
        StringBuilder sql = new StringBuilder("SELECT id, ").append(title).append(" AS title, ").append(start).append(" AS start_time, ")
                .append(end).append(" AS end_time FROM ebdf_data WHERE obj_id = ? AND delete_type = 0 AND tenant_key = ? AND ")
                .append(start).append(" IS NOT NULL AND ").append(start).append(" <> ''");
        List<Object> args = new ArrayList<>(Arrays.asList(objId, tenantKey));
        if (!text(config.get("endDate")).isEmpty()) {
            // Dates are compared as text on their first ten characters, the date part. An event is
            // kept when it starts on or before endDate and ends on or after startDate, with an
            // empty end counting as its start. So events crossing either edge of the window are
            // included.
            sql.append(" AND SUBSTRING(").append(start).append(", 1, 10) <= ?");
            args.add(text(config.get("endDate")));
        }
        if (!text(config.get("startDate")).isEmpty()) {
            sql.append(" AND SUBSTRING(COALESCE(NULLIF(").append(end).append(", ''), ").append(start).append("), 1, 10) >= ?");
            args.add(text(config.get("startDate")));
        }
        List<Map<String, Object>> events = new ArrayList<>();
        // Ordering by id after start keeps events with equal starts in a stable order.
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql.append(" ORDER BY ").append(start).append(", id").toString(), args.toArray())) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("id", text(row.get("id")));
            event.put("title", row.get("title"));
            event.put("start", row.get("start_time"));
            // An empty end falls back to the start, so every event has both.
            event.put("end", text(row.get("end_time")).isEmpty() ? row.get("start_time") : row.get("end_time"));
            events.add(event);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("datas", events);
        result.put("count", events.size());
        return result;
    }

    /** The filters of the calendar view (baseInfo.id), each with its filter sets (the form service's EbCommonCalendarResourceService). */
    public Map<String, Object> getCalendarFilters(Map<String, Object> param) {
        SimpleEmployee user = UserContext.getCurrentUser();
        String viewId = text(baseInfo(param).get("id"));
        // The view id is required, because the filters are looked up by it.
        if (viewId.isEmpty()) {
            throw new IllegalArgumentException("视图id不能为空");
        }
        List<Map<String, Object>> filters = new ArrayList<>();
        for (CalendarFilter filter : calendarResourceService.getCalendarFilters(Long.valueOf(viewId), user)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", text(filter.getId()));
            item.put("showName", filter.getShowName());
            item.put("showOrder", filter.getShowOrder());
            // One extra call per filter fetches its filter sets.
            item.put("filterSets", calendarResourceService.getCalendarFilterSet(filter.getId(), user).get("filterSets"));
            filters.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("filters", filters);
        return result;
    }
}
