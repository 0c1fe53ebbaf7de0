package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.List;
import lombok.Data;

/**
 * Display values of a custom browser field: for the field, the options its ids stand for.
 */
@Data
public class CustomBrowserEntity {

    private String fieldId;

    private List<BrowserOption> options;

    @Data
    public static class BrowserOption {

        /**
         * optionId is the stored id, and optionContent is the text shown for it.
         */
        private String optionId;

        private String optionContent;

        private String entityType;

        private String customer;
    }
}
