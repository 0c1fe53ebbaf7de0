// Stand-in for FormContext of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.context;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/** Settings that the current thread's work on a form carries along (per form id, for this thread). */
@Data
public class FormContext {
    private static final ThreadLocal<Map<Long, FormContext>> CONTEXTS = ThreadLocal.withInitial(HashMap::new);

    private Long formId;
    private boolean needNewName;
    private Map<String, Object> customParam = new HashMap<>();

    /** The context of the form on this thread, made on first use. */
    public static FormContext get(Long formId) {
        return CONTEXTS.get().computeIfAbsent(formId, id -> {
            FormContext c = new FormContext();
            c.setFormId(id);
            return c;
        });
    }

    public static void clear() {
        CONTEXTS.remove();
    }
}
