/*
 * Serializable data holder with status flags, a message, block-target ids and messages, conflict
 * details and export ids, with no logic of its own; Lombok generates accessors, setters that
 * return the instance for chaining, both constructors and a builder.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ModulePreCheckConflict;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ImportPreCheckResultRpcDto implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 7970514312943006733L;

    private String ieType;
    private boolean checkStatus;
    private boolean iThrow;
    private String msg;
    private boolean iDelBlock;
    private List<Long> delBlockTargetIds;
    private Map<Long, String> delBlockTargetMsgs;
    private boolean iShowConflict;

    @Deprecated
    private ModulePreCheckConflict moduleConflictInfo;
    private List<ModulePreCheckConflict> moduleConflictInfoList;

    /**
     * Raw map type, so keys and values are not type-checked.
     */
    private Map otherMap;
    private WeaTable conflictTable;
    private WeaSearchCondition conflictSearchCondition;

    /**
     * Jackson writes this Long as a JSON string, so values beyond 2^53 keep full precision in
     * clients that read numbers as doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long exportId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long targetExportId;

    private String moduleGroup;
}
