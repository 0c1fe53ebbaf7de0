/*
 * Serializable pair of a button id and a name, with getters and setters generated by Lombok.
 */
package com.zalmevel.ebuilder.form.sdk.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
public class CopyButtonDto implements Serializable {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;

    /**
     * Typed as Object, so any value that Jackson can serialize may be stored here.
     */
    private Object buttonName;
}
