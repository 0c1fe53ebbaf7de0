/*
 * Describes one difference between a package component and the installed one: the kind of object,
 * the kind of change, source and target ids and names, and optionally both full configs. Setters
 * return the object itself, so a result can be built in one chained expression.
 */
package com.zalmevel.ebuilder.coms.ei.dto;

import com.zalmevel.ebuilder.coms.ei.enums.ConflictObjType;
import com.zalmevel.ebuilder.coms.ei.enums.ConflictType;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.Map;

/** One difference between an imported component (source) and the installed one (target). */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class CompareResultDto {

    private ConflictObjType conflictObjType;

    /**
     * Defaults to UPDATE unless a caller sets another type.
     */
    private ConflictType conflictType = ConflictType.UPDATE;

    private String conflictSource;

    private String conflictSourceName;

    private String conflictTarget;

    private String conflictTargetName;

    /** Which part the difference is in (for styles: "appearance" or "component"). */
    private String customMark;

    /**
     * Full package-side config, kept so the difference can be shown in context.
     */
    private Map<String, Object> pkgConfig;

    private Map<String, Object> currConfig;

    public CompareResultDto(ConflictObjType conflictObjType) {
        this.conflictObjType = conflictObjType;
    }

    public CompareResultDto(Map<String, Object> pkgConfig, Map<String, Object> currConfig, ConflictObjType conflictObjType) {
        this.pkgConfig = pkgConfig;
        this.currConfig = currConfig;
        this.conflictObjType = conflictObjType;
    }
}
