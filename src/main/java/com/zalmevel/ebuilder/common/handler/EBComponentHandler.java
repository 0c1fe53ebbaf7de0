package com.zalmevel.ebuilder.common.handler;

import com.zalmevel.ebuilder.common.handler.export.ResourceEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import java.util.Map;

/**
 * Per-component-type hooks for logging, copying and exporting. Every hook except the type name has
 * a no-op default.
 */
public interface EBComponentHandler {

    /**
     * 获取组件类型
     *
     * @return 组件类型
     */
    String getComponentType();

    /**
     * 处理日志输出信息
     *
     * @param oldComponentEntity
     * @param newComponentEntity
     * @return
     */
    default Object[] handleLog(LayoutComponentEntity oldComponentEntity, LayoutComponentEntity newComponentEntity) {
        // A null result means this component adds nothing to the change log.
        return null;
    }

    /**
     * 处理资源复制逻辑
     * 默认不做处理
     *
     * @param componentEntity 新组件
     * @param copyInfo        复制信息
     */
    default void handleCopy(LayoutComponentEntity componentEntity, Map<String, Object> copyInfo) {
    }

    /**
     * 处理资源导出逻辑
     * 默认不做处理
     *
     * @param componentEntity 组件
     * @param exportInfo      导出信息
     */
    default ResourceEntity handleExport(LayoutComponentEntity componentEntity, Map<String, Object> exportInfo) {
        // A null result means the component exports no extra resources.
        return null;
    }

}
