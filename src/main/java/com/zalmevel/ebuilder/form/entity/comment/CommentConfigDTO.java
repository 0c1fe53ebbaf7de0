/*
 * Holds comment settings: upload directories, @-mention scopes, reminders and display options.
 * Lombok generates the accessors. buildWithDefaultData presets the mention, matter, width, display
 * and remember fields, and every other field starts as null.
 */
package com.zalmevel.ebuilder.form.entity.comment;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CommentConfigDTO implements Serializable {

    /**
     * Jackson writes this id as a JSON string rather than a number, for example "123" instead of
     * 123; tabNameLabelId is handled the same way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long commentConfigId;

    private List<UploadDirectoryDTO> uploadDirectory;

    private Integer enableComment;

    private Integer relateMatterType;

    private Integer atType;

    private List<CommentAtScope> atScopes;

    private List<CommentRemindDTO> commentReminds;

    private Integer remember;

    private String displayLocation;

    private String width;

    private String displayType;

    private String displayCondition;

    private String remberDisplayType;

    private String tabName;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long tabNameLabelId;

    /**
     * Fields it does not set stay null, including enableComment, tabName and every list, so
     * callers must fill or null-check them.
     */
    public static CommentConfigDTO buildWithDefaultData(){
        CommentConfigDTO commentConfigDTO = new CommentConfigDTO();
        commentConfigDTO.setAtType(0);
        commentConfigDTO.setRelateMatterType(0);
        commentConfigDTO.setWidth("30%");
        commentConfigDTO.setDisplayCondition("1440px");
        commentConfigDTO.setDisplayType("0");
        commentConfigDTO.setDisplayLocation("0");
        commentConfigDTO.setRemember(0);
        return commentConfigDTO;
    }
}
