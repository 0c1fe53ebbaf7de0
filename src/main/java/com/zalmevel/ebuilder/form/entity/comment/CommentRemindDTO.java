/*
 * Serializable holder of comment reminder settings; Lombok generates its accessors, equals,
 * hashCode, toString and an empty constructor.
 */
package com.zalmevel.ebuilder.form.entity.comment;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
public class CommentRemindDTO implements Serializable {
    Integer remindEvent;
    Integer remindAllSharer;
    String remindTitle;
    Integer initRemindType;
    Integer containShare;

    /**
     * Sets only the event and all-sharer values, so the title, initial remind type and share
     * fields stay null until set.
     */
    public CommentRemindDTO(Integer remindEvent, Integer remindAllSharer) {
        this.remindEvent = remindEvent;
        this.remindAllSharer = remindAllSharer;
    }
}
