// Stand-in for the platform's HRM server (teams): a department as the user directory hands it out.
package com.zalmevel.teams.domain.department;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleDepartment implements Serializable {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    private String name;
}
