package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * What an org holds rights on, for a rights transfer: function rights per object and data rights.
 */
@Data
public class PermissionTransferVO {

    /** Data rights (the field keeps its historical name). */
    private FormTransferDataPermission datePermission;
    /**
     * One entry per transferable thing, each with its own rights and children.
     */
    private List<PermissionTransferBeanVO> funPermission;

    /** Whether data rights are transferred per object or per data row. */
    public enum FormDataCheckType {
        /**
         * The constant names are what goes over the wire, so renaming one changes the value, e.g.
         * "obj".
         */
        obj, data
    }

    /** One transferable thing (object, view, button, ...) and the rights the org holds on it. */
    @Data
    @NoArgsConstructor
    public static class PermissionTransferBeanVO {
        /**
         * Sent to JSON as a string so large ids keep every digit.
         */
        @JsonSerialize(using = ToStringSerializer.class)
        private Long id;
        private String name;
        private TransferObjectType type;
        private TransferPermission permission;
        /**
         * A single holder that groups the children by kind, not a list.
         */
        private FormTransferChild children;

        /**
         * permission and children stay null until set.
         */
        public PermissionTransferBeanVO(Long id, String name, TransferObjectType type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    /** The transferable things of one form object, by kind. */
    @Data
    public static class FormTransferChild {
        private List<PermissionTransferBeanVO> form;
        private List<PermissionTransferBeanVO> formView;
        private List<PermissionTransferBeanVO> formButton;
        private List<PermissionTransferBeanVO> formRelation;
        private List<PermissionTransferBeanVO> formPrint;
    }

    /** The data rights part: how they are checked and the objects holding them. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FormTransferDataPermission {
        /**
         * Says whether the entries of objectList stand for whole objects or single rows.
         */
        private FormDataCheckType checkType;
        private List<DataPermissionTransferBean> objectList;
    }

    /** The rights held; names follow the transfer permission types. */
    @Data
    public static class TransferPermission {
        /**
         * The snake_case names turn into the same JSON keys, e.g. data_create. The Booleans are
         * boxed, so a right that is not given is null.
         */
        private Boolean data_create;
        private Boolean data_read;
        private Boolean data_update;
        private Boolean data_delete;
        private Boolean data_export;
        private Boolean data_import_insert;
        private Boolean data_import_update;
        private Boolean data_use;
        private Boolean monitor;
        /**
         * Flow nodes travel as text, both their names and their ids.
         */
        private String flow_nodes;
        private String flow_node_ids;
    }
}
