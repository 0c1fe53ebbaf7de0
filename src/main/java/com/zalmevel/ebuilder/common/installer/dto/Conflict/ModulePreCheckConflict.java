/*
 * Serializable bean with Lombok getters and setters that holds one pre-check conflict result: an
 * id, an ie type, a solution string, detail entries and free-form table data.
 */
package com.zalmevel.ebuilder.common.installer.dto.Conflict;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Getter
@Setter
public class ModulePreCheckConflict implements Serializable {


   private static final long serialVersionUID = -8057083467139743501L;
   private String id;
   private String ieType;
   private String conflictSolution;
   @Deprecated
   private String msg;
   private List<ConflictInfoDetail> conflictInfoList;
   /**
    * Untyped map, so producers and readers must agree on keys and value types.
    */
   private Map<String,Object> conflictTableData;


}
