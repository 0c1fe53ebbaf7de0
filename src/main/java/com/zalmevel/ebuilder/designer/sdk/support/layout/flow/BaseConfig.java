/*
 * Holds the two JSON sections of a configuration, flow and layout. Both start as fresh objects, so
 * getFlow() can be chained without a null check until a setter replaces it. LayoutUtil relies on
 * this when it fills node ids and relations.
 */
package com.zalmevel.ebuilder.designer.sdk.support.layout.flow;

import com.zalmevel.ebuilder.designer.sdk.support.layout.flow.prop.Flow;
import com.zalmevel.ebuilder.designer.sdk.support.layout.flow.prop.Layout;

/**
 * 配置基类
 *
 * <br>路径模板：
 * <pre>
 *     {
 *       "flow": {},
 *       "layout": {}
 *     }
 * </pre>
 *
 */
public class BaseConfig {

    /**
     * 路径：Path(flow)
     */
    private Flow flow = new Flow();

    /**
     * 路径：Path(layout)
     */
    private Layout layout = new Layout();


    /**
     * Returns the live instance, so setters chained on it change this config directly.
     */
    public Flow getFlow() {
        return flow;
    }

    /**
     * flow属性-配置的流转（节点关系）
     *
     * @param flow 流转配置
     */
    public void setFlow(Flow flow) {
        // Replaces the whole flow, dropping any node id, parent or children set on the previous
        // one.
        this.flow = flow;
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * layout属性-配置的默认属性，布局设计器中组件的参数
     *
     * @param layout "layout": {}
     */
    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
