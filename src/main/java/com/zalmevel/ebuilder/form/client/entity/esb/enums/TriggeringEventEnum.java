package com.zalmevel.ebuilder.form.client.entity.esb.enums;

/**
 * Data events that trigger an action flow.
 */
public enum TriggeringEventEnum {
    /**
     * Declaration order fixes the order of names in stored text, so reordering changes the text
     * built from the same set.
     */
    afterAdd,
    afterUpdate,
    afterDelete;

    /** The events as stored: their names joined by commas, in the enum's order ("" for none). */
    public static String getTriggerTypeStr(java.util.Set<TriggeringEventEnum> events) {
        // A null set and an empty set both give "".
        if (events == null) {
            return "";
        }
        // The names always follow declaration order, whatever the set's iteration order:
        // {afterDelete, afterAdd} gives "afterAdd,afterDelete".
        return java.util.Arrays.stream(values()).filter(events::contains).map(Enum::name).collect(java.util.stream.Collectors.joining(","));
    }

    /** The events of a stored text (names joined by commas); unknown names are skipped. */
    public static java.util.Set<TriggeringEventEnum> getTriggerTypes(String triggerTypeStr) {
        java.util.Set<TriggeringEventEnum> events = java.util.EnumSet.noneOf(TriggeringEventEnum.class);
        // Null gives an empty but modifiable set, and so does "", since its only piece matches no
        // name.
        if (triggerTypeStr == null) {
            return events;
        }
        for (String name : triggerTypeStr.split(",")) {
            for (TriggeringEventEnum event : values()) {
                // Matching is case-sensitive after trimming: " afterAdd ,afterDelete" gives both
                // events, "AfterAdd" gives none, and duplicates collapse.
                if (event.name().equals(name.trim())) {
                    events.add(event);
                }
            }
        }
        return events;
    }
}
