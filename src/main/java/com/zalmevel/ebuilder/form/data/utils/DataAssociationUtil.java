/*
 * Converts layout references between two shapes used by data associations. handlePCorMobileLayout
 * puts an {id, name} map into a data source under the layout-type key. handlePCorMobileLayoutId
 * reads the id back out of such a map into a DataAssociation. Both accept only "selectLayout" and
 * "selectMobileLayout" as the type.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataAssociationUtil {

    @Autowired
    private MultipleLayoutService multipleLayoutService;
    /**
     * 处理PC或移动端布局的信息，并将布局信息添加到数据源中。
     *
     * @param layoutId 布局的ID，如果为空，则不进行任何操作。
     * @param dataSource 一个map，用于存储和更新数据源中的数据。
     * @param user 当前用户的简单信息，用于获取布局详情。
     * @param layoutType 布局类型，决定是哪种布局的信息，例如："selectLayout"或"selectMobileLayout"。
     * @throws IllegalArgumentException 如果指定的布局类型不受支持，则抛出异常。
     */
    public void handlePCorMobileLayout(Long layoutId, Map<String, Object> dataSource, SimpleEmployee user, String layoutType) {
        // 检查layoutId是否有效
        if (Util.isNotEmpty(layoutId)) {
            // 创建并配置一个临时的布局详情对象，以便于获取和处理布局信息
            LayoutDetail layoutDetailTemp = new LayoutDetail();
            // Only the id is set on this probe object, and the service looks the layout up from
            // it.
            layoutDetailTemp.setId(layoutId);
            // 获取布局的详细信息
            LayoutDetail layoutDetailByDetail = multipleLayoutService.getLayoutDetailByDetail(layoutDetailTemp, user);
            // 准备布局信息，以便添加到dataSource中
            Map<String, String> layoutMap = new HashMap<>();
            // The id is stored as a string, and the name is added only when the layout was found,
            // so an unknown id still produces an entry with an id and no name.
            layoutMap.put("id", layoutId+"");
            // 如果获取到了布局详情，则添加布局的名称
            if (Util.isNotEmpty(layoutDetailByDetail)) {
                layoutMap.put("name", Util.null2String(layoutDetailByDetail.getName()));
            }
            // 根据布局类型将布局信息添加到dataSource中
            switch (layoutType) {
                case "selectLayout":
                    dataSource.put("selectLayout", layoutMap);
                    break;
                case "selectMobileLayout":
                    dataSource.put("selectMobileLayout", layoutMap);
                    break;
                default:
                    // The type is checked only after a non-empty layoutId, so an unsupported type
                    // with an empty id returns silently without changing dataSource.
                    throw new IllegalArgumentException("Unsupported layout type: " + layoutType);
            }
        }
    }

    /**
     * 处理PC或者移动端布局的信息。
     * 根据布局类型，将布局ID设置到数据关联对象中。
     *
     * @param layoutInfo 布局信息对象，可能包含布局ID。
     * @param dataAssociation 数据关联对象，用于存储布局ID。
     * @param layoutType 布局类型，决定布局ID应设置到哪个字段。
     */
    public void handlePCorMobileLayoutId(Object layoutInfo, DataAssociation dataAssociation, String layoutType) {
        // 尝试从布局信息对象中获取布局ID
        Long layoutId = getObjectId(layoutInfo);
        // 如果无法获取布局ID，则不执行任何操作
        if (Objects.isNull(layoutId)) {
            // A missing or unusable id leaves the association untouched, and the layout type is
            // not validated in that case.
            return;
        }
        // 根据不同的布局类型，将布局ID设置到数据关联对象的相应字段中
        switch (layoutType) {
            case "selectLayout":
                dataAssociation.setSelectLayout(layoutId);
                break;
            case "selectMobileLayout":
                dataAssociation.setSelectMobileLayout(layoutId);
                break;
            default:
                // 如果传入的布局类型不支持，则抛出非法参数异常
                throw new IllegalArgumentException("Unsupported layout type: " + layoutType);
        }
    }

    /**
     * 获取对象中的ID值。
     * 此方法支持从Map类型的对象中提取ID，ID可以是Long、Integer或String类型。
     *
     * @param object 可能包含ID的对象，如果是Map类型，则尝试从中提取ID。
     * @return Long类型的ID值，如果无法提取或类型不匹配，则返回null。
     */
    private Long getObjectId(Object object) {
        // 检查对象是否为Map类型，因为我们期望从Map类型的对象中提取ID。
        if (object instanceof Map) {
            // 转换对象为Map类型，便于提取ID。
            Map<String, Object> objectMap = (Map<String, Object>) object;
            // Only Long, Integer and numeric String ids are accepted; any other type, such as a
            // Double, falls through to null.
            Object id = objectMap.get("id");
            // 检查ID是否为Long类型，如果是则直接返回。
            if (id instanceof Long) {
                return (Long) id;
            }
            // 如果ID是Integer类型，则将其转换为Long类型返回。
            if (id instanceof Integer) {
                return ((Integer) id).longValue();
            }
            // 如果ID是String类型，则尝试将其解析为Long类型。
            // 如果解析失败，则返回null。
            if (id instanceof String) {
                try {
                    // E.g. "42" gives 42L, while "4x" or a number beyond the long range gives
                    // null.
                    return Long.parseLong((String) id);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        // 如果传入的对象不是Map类型，或者无法从中提取ID，则返回null。
        return null;
    }
}
