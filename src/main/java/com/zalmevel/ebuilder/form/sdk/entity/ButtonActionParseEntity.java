/*
 * Mutable holder of string maps, id lists and a Long-to-Long map. With @Accessors(chain = true),
 * each Lombok setter returns this, so several fields can be set in one chained expression.
 */
package com.zalmevel.ebuilder.form.sdk.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class ButtonActionParseEntity {
    private Map<String, String> refMap;
    private Map<String, String> masterMap;
    private List<String> targetParamIds;
    private List<String> sourceParamIds;
    private List<String> oneFormParamId;
    private List<Long> targetFieldIds;
    /**
     * Maps one Long id to another; putting a duplicate key keeps only the last value.
     */
    private Map<Long, Long> targetSubFormId2SourceSubFormIdMap;
}
