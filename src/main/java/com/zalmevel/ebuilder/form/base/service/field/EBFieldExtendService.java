package com.zalmevel.ebuilder.form.base.service.field;

/**
 * Maps a type and a field type to an associated type string.
 */
public interface EBFieldExtendService {
    /**
     * 返回字段类型
     * @param type
     * @param fieldType
     * @return
     */
    String getAssociatedType(String type, String fieldType);
}
