/*
 * Contract for exporters, one per component type, that turn a layout component into a
 * ComponentNode; sortNode lets an implementation reorder children first and by default returns the
 * component unchanged.
 */
package com.zalmevel.ebuilder.common.handler.export;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

public interface EBComponentExportHandler {

    /**
     * 获取组件类型
     *
     * @return 组件类型
     */
    String getComponentType();

    /**
     * 生成html和style
     */
    ComponentNode generateHtml(LayoutComponentEntity component, ExporterContext exporterContext);

    /**
     * 排序组件layout的子节点
     *
     * @param component
     * @return
     */
    default LayoutComponentEntity sortNode(LayoutComponentEntity component){
        return component;
    }
}
