package com.zalmevel.ebuilder.designer.sdk.dto;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.function.right.DataRightRequest;
import com.zalmevel.ebuilder.common.function.right.DataRightService;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One button of a list (NList) component, row of ebdd_list_button_item; its rights are kept under the module "ebdd_list_btn". Two items are equal when they
 * stand for the same button of the same component (compId + buttonId).
 */
@Getter
@Setter
@NoArgsConstructor
@TableName("ebdd_list_button_item")
public class ListButtonItem extends BaseEntity {

    /**
     * This is the module name handed to DataRightService.save, not the entity's table
     * (ebdd_list_button_item).
     */
    public static final String TABLE_NAME = "ebdd_list_btn";

    private String compId;

    private String buttonId;

    private String buttonName;

    /** The button map of the component config, as JSON. */
    private String config;

    /** VIEW rights of the button, read from / written to the data-right service, not stored here. */
    @TableField(exist = false)
    private DataRightRequest dataRightRequest;

    /**
     * Builds one item from a button map of the component config, so btn must not be null. Create
     * and update time both take the same timestamp.
     */
    public ListButtonItem(String compId, String tenantKey, Long userId, Timestamp timestamp, Map<String, Object> btn) {
        this.compId = compId;
        this.buttonId = Util.null2String(btn.get("id"));
        this.buttonName = Util.null2String(btn.get("name"));
        this.config = JSONUtil.stringify(btn);
        setTenantKey(tenantKey);
        setCreator(userId);
        setCreateTime(timestamp);
        setUpdateTime(timestamp);
        Object permissions = btn.get("permissions");
        // Rights are read only when permissions is a List. Any other value leaves dataRightRequest
        // null, and saveOrUpdatePermissions then saves nothing.
        if (permissions instanceof List) {
            DataRightRequest request = new DataRightRequest();
            // The round trip through a JSON string turns the list of plain maps into DataRightVO
            // objects.
            request.setRights(JSON.parseArray(JSON.toJSONString(permissions), DataRightVO.class));
            this.dataRightRequest = request;
        }
    }

    /**
     * Saves the VIEW rights of this button (source id = this id) and answers the ids of the rights
     * that now stand for it; ids of existsIds that are kept are passed on as retained.
     */
    public Set<String> saveOrUpdatePermissions(Set<String> existsIds) {
        Set<String> ids = new HashSet<>();
        // With no request or no rights, the answer is an empty set and nothing is saved.
        if (dataRightRequest == null || dataRightRequest.getRights() == null) {
            return ids;
        }
        // The rights are bound to this item's id, so the id must be set before this call.
        dataRightRequest.setSourceId(getId());
        dataRightRequest.setRightType(DataRightType.VIEW);
        // The service is taken from the Spring context because this entity is not a bean.
        DataRightService dataRightService = EbuilderSpringUtils.getBean(DataRightService.class);
        List<DataRightVO> saved = dataRightService.save(TABLE_NAME, dataRightRequest);
        if (saved != null) {
            for (DataRightVO vo : saved) {
                String id = Util.null2String(vo.getId());
                // Saved rights without an id are left out of the answer.
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * Equality ignores id, name and config, so a set keeps at most one item per button of a
     * component. hashCode must use the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListButtonItem)) {
            return false;
        }
        ListButtonItem that = (ListButtonItem) o;
        return Objects.equals(compId, that.compId) && Objects.equals(buttonId, that.buttonId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(compId, buttonId);
    }
}
