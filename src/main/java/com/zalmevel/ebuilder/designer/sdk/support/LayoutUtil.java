package com.zalmevel.ebuilder.designer.sdk.support;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.sdk.support.layout.flow.BaseConfig;
import com.zalmevel.ebuilder.designer.sdk.support.layout.flow.InternalContainerConfig;

import java.util.List;
import java.util.Map;

/**
 * Static helpers for building flow configs and layout component entities with fresh ids.
 */
public class LayoutUtil {

    /**
     * 生成节点id
     *
     * @return 生成的节点id
     */
    public static String genNodeId() {
        // Only the first 10 characters of the UUID string are kept, so node ids are shorter and
        // less unique than the full UUID.
        return Util.getUUID().substring(0, 10);
    }

    /**
     * 生成 {@link BaseConfig} 的属性，默认内容可以根据子类自行完善
     *
     * @return 包含默认属性的 BaseConfig 对象
     */
    public static BaseConfig genBaseConfig() {
        // Builds a non-canvas node with no parent, children or linked nodes.
        return genBaseConfig(false, null, null, null);
    }

    /**
     * 生成 {@link BaseConfig} 的属性对象，默认内容可以根据子类自行完善
     *
     * @param isCanvas    是否为画布节点，比如根内容节点等
     * @param parent      父级节点id，可以为null
     * @param nodes       子集节点id，可以为null
     * @param linkedNodes 关联节点id，可以为null
     * @return 包含默认属性的 BaseConfig 对象
     */
    public static BaseConfig genBaseConfig(boolean isCanvas, String parent, List<String> nodes, Map<String, String> linkedNodes) {
        BaseConfig baseConfig = new BaseConfig();
        fillProps(baseConfig, isCanvas, parent, nodes, linkedNodes);
        return baseConfig;
    }

    /**
     * 生成 {@link InternalContainerConfig} 属性对象，默认内容可以根据子类自行完善
     *
     * @param parent 父级节点id，可以为null
     * @param nodes  子集节点id，可以为null
     * @return 包含默认属性的 InternalContainerConfig 对象
     */
    public static InternalContainerConfig genInternalContainerConfig(String parent, List<String> nodes) {
        return genInternalContainerConfig(parent, nodes, null);
    }

    /**
     * 生成 {@link InternalContainerConfig} 属性对象，默认内容可以根据子类自行完善
     *
     * @param parent      父级节点id，可以为null
     * @param nodes       子集节点id，可以为null
     * @param linkedNodes 关联节点id，可以为null
     * @return 包含默认属性的 InternalContainerConfig 对象
     */
    public static InternalContainerConfig genInternalContainerConfig(String parent, List<String> nodes, Map<String, String> linkedNodes) {
        InternalContainerConfig internalContainerConfig = new InternalContainerConfig();
        // Internal containers are always canvas nodes, whatever the caller passes.
        fillProps(internalContainerConfig, true, parent, nodes, linkedNodes);
        return internalContainerConfig;
    }

    /**
     * 生成布局组件实体对象 {@link LayoutComponentEntity}
     *
     * @param layoutId      布局id
     * @param componentType 组件类型
     * @return 布局组件实体对象 {@link LayoutComponentEntity}
     */
    public static LayoutComponentEntity genLayoutComponentEntity(Long layoutId, String componentType) {
        LayoutComponentEntity componentEntity = new LayoutComponentEntity();
        // The component id comes from a separate generator from the 10-character flow node id.
        componentEntity.setId(Util.getUUIDStartsWithLetter());
        componentEntity.setType(componentType);
        componentEntity.setLayoutId(layoutId);
        return componentEntity;
    }

    /**
     * Always sets a new node id and the canvas flag; parent, nodes and linkedNodes are written
     * only when non-null, leaving the Flow defaults otherwise.
     */
    private static void fillProps(BaseConfig baseConfig, boolean isCanvas, String parent, List<String> nodes, Map<String, String> linkedNodes) {
        baseConfig.getFlow()
                .setNodeId(genNodeId());
        baseConfig.getFlow()
                .setCanvas(isCanvas);
        if (parent != null) {
            baseConfig.getFlow()
                    .setParent(parent);
        }
        if (nodes != null) {
            // The list and map are stored by reference, so later changes by the caller show
            // through in the config.
            baseConfig.getFlow()
                    .setNodes(nodes);
        }
        if (linkedNodes != null) {
            baseConfig.getFlow()
                    .setLinkedNodes(linkedNodes);
        }
    }
}
