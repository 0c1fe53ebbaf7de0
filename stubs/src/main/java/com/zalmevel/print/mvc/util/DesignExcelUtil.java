// Stand-in for DesignExcelUtil of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.util;

import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.print.mvc.constant.RelevanceEnum;

import java.util.List;

/** Adds the print-only fields (relevances, comments) to the main form's existing components. */
public class DesignExcelUtil {
    private static FormFieldExistComps main(List<FormFieldExistComps> list) {
        for (FormFieldExistComps c : list) {
            if (c.getId() != null && c.getId() == 0L) {
                return c;
            }
        }
        FormFieldExistComps main = new FormFieldExistComps();
        main.setId(0L);
        list.add(main);
        return main;
    }

    private static void add(List<FormFieldExistComps> list, String id, String name) {
        List<FormFieldExistComps.Comp> comps = main(list).getComps();
        if (comps.stream().noneMatch(c -> id.equals(c.getId()))) {
            comps.add(new FormFieldExistComps.Comp(id, name));
        }
    }

    /** Adds the given relevance fields. */
    public static void addRelevanceField(List<FormFieldExistComps> list, RelevanceEnum... relevances) {
        for (RelevanceEnum r : relevances) {
            add(list, r.getKey(), r.getTitle());
        }
    }

    /** Adds the default relevance fields (documents and workflows). */
    public static void addRelevanceField(List<FormFieldExistComps> list) {
        addRelevanceField(list, RelevanceEnum.LINK_DOCUMENT, RelevanceEnum.LINK_WORKFLOW);
    }

    public static void addCommentField(List<FormFieldExistComps> list) {
        add(list, "comment", "comments");
    }
}
