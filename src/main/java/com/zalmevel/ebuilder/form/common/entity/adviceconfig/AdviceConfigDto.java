/*
 * Plain serializable transfer object whose accessors, equals, hashCode and toString are generated
 * by Lombok's @Data. When written to JSON, the two Long identifiers are emitted as strings rather
 * than numbers.
 */
package com.zalmevel.ebuilder.form.common.entity.adviceconfig;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;
import lombok.Data;

import java.io.Serializable;

@Data
public class AdviceConfigDto implements Serializable {

    /**
     * 主键
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;
    
    
private String businessId;

private String beanName;

private String dubboGroup;

/**
 * The enum type writes this value to JSON as the constant's name.
 */
private AdviceConfigTypeEnum adviceType;
    
    
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    
}
