/*
 * Exports a SimpleText component as one div that holds the component id and the content config
 * value, inserted as stored. The markup is paired with a fixed CSS block for the ebcom-simpletext
 * class. generateHtml builds the markup and getStyle supplies the style, which is attached even
 * when building the markup fails.
 */
package com.zalmevel.ebuilder.coms.exp.handler;

import com.zalmevel.ebuilder.common.handler.export.ComponentNode;
import com.zalmevel.ebuilder.common.handler.export.EBComponentExportHandler;
import com.zalmevel.ebuilder.common.handler.export.ExporterContext;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SimpleTextHandler implements EBComponentExportHandler {
    private static final Logger log = LoggerFactory.getLogger(SimpleTextHandler.class);

    @Override
    public String getComponentType() {
        return "SimpleText";
    }

    @Override
    public ComponentNode generateHtml(LayoutComponentEntity layoutComponent, ExporterContext context) {
        StringBuilder compHtml = new StringBuilder();
        // A thrown exception is logged, and the partial markup built so far is returned.
        try {
            compHtml.append("<div id=\"").append(layoutComponent.getId()).append("\"")
                    .append(" class=\"ebcom ebcom-simpletext ebcom-flow ebcom-view standalone\">")
                    .append(layoutComponent.getConfigMap().get("content"))
                    .append("</div>");
        } catch (Exception e) {
            log.error("SimpleText component export error", e);
        }
        return new ComponentNode(compHtml.toString(), getStyle());
    }

    /**
     * Returns the same constant stylesheet on every call. font-size is declared twice so that a
     * browser that cannot parse var() keeps 12px. Direct children lose their margins, and lists
     * get 40px of padding on both sides.
     */
    private String getStyle() {
        String compStyle = ".ebcom-simpletext {\n" +
                "    min-height: 20px;\n" +
                "    line-height: 20px;\n" +
                "    font-family: Arial, PingFangSC-Light, Hiragino Sans GB, Microsoft YaHei, sans-serif;\n" +
                "    font-size: 12px;\n" +
                "    font-size: var(--font-size-sm);\n" +
                "    color: #111;\n" +
                "    word-wrap: break-word;\n" +
                "}\n" +
                ".ebcom-simpletext.ebcom-view.ebcom-flow {\n" +
                "    border: 0;\n" +
                "    overflow: visible;\n" +
                "    background-color: transparent;\n" +
                "}\n" +
                ".ebcom-simpletext>:not(table), .ebcom-simpletext>div, .ebcom-simpletext>ol, .ebcom-simpletext>p, .ebcom-simpletext>ul {\n" +
                "    margin: 0;\n" +
                "}\n" +
                ".ebcom-simpletext dl, .ebcom-simpletext ol, .ebcom-simpletext ul {\n" +
                "    padding: 0 40px;\n" +
                "}";
        return compStyle;
    }

}
