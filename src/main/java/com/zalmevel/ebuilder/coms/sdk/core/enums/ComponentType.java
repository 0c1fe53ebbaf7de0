package com.zalmevel.ebuilder.coms.sdk.core.enums;

/**
 * Type keys of the components the SDK serves: layout components (lists, charts, panels...) and
 * the field components of filter forms (Text, Select, DateComponent...). The name is the key stored
 * in component configs.
 */
public enum ComponentType {

    /**
     * The names are stored in configs, so renaming a constant stops existing configs from being
     * read.
     */
    NList, List, Tree, Kanban, Calendar, Carousel, Form, NChart, Chart, Map, DigitalPanel, QRCode, StepBar,
    SimpleText, RichText,
    Text, Select, DateComponent, NumberComponent, Employee;

    /** The type of a config value ("type" key), null when blank or unknown. */
    public static ComponentType from(Object type) {
        if (type == null) {
            return null;
        }
        // Trimmed and case-sensitive: " Text " gives Text, "text" gives null.
        String name = type.toString().trim();
        for (ComponentType value : values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
