/*
 * Declares a Lombok data class with no fields of its own.
 */
package com.zalmevel.ebuilder.form.datasecurity.share.entity;

import lombok.Data;

@Data
public class EbEncryptExportDetailInfo {
}
