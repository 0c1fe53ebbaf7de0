/*
 * Has no fields; @Data only gives it equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.remote.entity;

import lombok.Data;

@Data
public class EbCommonEsceneDataSaveResultEntity {
}
