// Stand-in for the platform's teams core: an entity with a long id.
package com.zalmevel.teams.core.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

@Data
public class IdEntity implements Serializable {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
}
