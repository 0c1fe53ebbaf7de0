/*
 * Renders a component of type HTML into exported markup built from its layout entity's config map.
 * generateHtml opens one div carrying the component id, appends the header from getHeaderHtml and
 * the body from getContentHtml, then closes it. The header appears only when titleEnabled is
 * Boolean true, and its title passes through escapeHtml, while the body inserts editContent as
 * stored. The returned node has an empty style string.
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
public class HtmlHandler implements EBComponentExportHandler {
    private static final Logger log = LoggerFactory.getLogger(HtmlHandler.class);

    @Override
    public String getComponentType() {
        return "HTML";
    }

    @Override
    public ComponentNode generateHtml(LayoutComponentEntity layoutComponent, ExporterContext context) {
        StringBuilder compHtml = new StringBuilder();
        // If any step throws, the error is logged and whatever was already appended is still
        // returned, such as an opening div without its closing tag.
        try {
            compHtml.append("<div id=\"").append(layoutComponent.getId()).append("\"")
                    .append(" class=\"ebcom ebcom-html ebcom-flow ebcom-view\">")
                    .append(getHeaderHtml(layoutComponent, context))
                    .append(getContentHtml(layoutComponent, context))
                    .append("</div>");
        } catch (Exception e) {
            log.error("HTML component export error", e);
        }
        return new ComponentNode(compHtml.toString(), "");
    }

    private String getHeaderHtml(LayoutComponentEntity layoutComponent, ExporterContext context) {
        StringBuilder headerHtml = new StringBuilder();
        // A missing key gives null, which Boolean.TRUE.equals treats as off, so the header is
        // empty. A non-Boolean value makes the cast throw, and generateHtml catches that.
        Boolean titleEnabled = (Boolean) layoutComponent.getConfigMap().get("titleEnabled");
        if (Boolean.TRUE.equals(titleEnabled)) {
            headerHtml.append("<div class=\"header\">")
                    .append("<div class=\"ebcom-title\">")
                    .append(escapeHtml(layoutComponent.getConfigMap().get("title")))
                    .append("</div>")
                    .append("</div>");
        }
        return headerHtml.toString();
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities, so a&"b" becomes a&amp;&quot;b&quot;. A null value becomes the text null through
     * String.valueOf.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * editContent is appended through append(Object) as stored, so a missing value shows as the
     * text null.
     */
    private String getContentHtml(LayoutComponentEntity layoutComponent, ExporterContext context) {
        StringBuilder contentHtml = new StringBuilder();
        contentHtml.append("<div class=\"ebcoms-html-content content\">")
                .append("<div class=\"document-content-main\">")
                .append("<div class=\"\">").append(layoutComponent.getConfigMap().get("editContent")).append("</div>")
                .append("</div>")
                .append("</div>");
        return contentHtml.toString();
    }
}
