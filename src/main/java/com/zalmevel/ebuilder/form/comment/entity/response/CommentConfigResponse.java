/*
 * Returns a form's comment settings to clients with the same fields as the request, plus a
 * deprecated enableCommit flag; Lombok's @Data supplies the accessors.
 */
package com.zalmevel.ebuilder.form.comment.entity.response;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class CommentConfigResponse implements Serializable {
    /**
     * Jackson writes this id as a JSON string, so clients that parse numbers as doubles still get
     * every digit of a large Long.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long commentConfigId;
    private JSONArray uploadDirectory;

    @Deprecated
    private Integer enableCommit;
    private Integer enableComment;
    private Integer relateMatterType;
    private Integer atType;
    private JSONArray atScopes;
    private JSONArray relateMatterScopes;
    private JSONArray commentReminds;
    private Integer remember;
    private String displayLocation;
    private String width;
    private String displayType;
    private String displayCondition;
    private Map<String,List<CommentRemindRuleDTO>> remindRule;
}
