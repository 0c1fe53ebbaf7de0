// Stand-in for the platform's common-base library: values that child threads inherit from their parent.
package com.zalmevel.common.base.inherit;

import java.util.HashMap;
import java.util.Map;

public class InheritThreadLocalContainer {

    private static final InheritableThreadLocal<Map<String, Object>> VALUES = new InheritableThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> childValue(Map<String, Object> parentValue) {
            return parentValue == null ? null : new HashMap<>(parentValue);
        }
    };

    private InheritThreadLocalContainer() {
    }

    public static Map<String, Object> get() {
        return VALUES.get();
    }

    public static void set(Map<String, Object> values) {
        VALUES.set(values);
    }

    public static void remove() {
        VALUES.remove();
    }
}
