/*
 * Holds the string constants for archive copying: queue names for packing, installing and
 * feedback, the IETYPE value and the form service name.
 */
package com.zalmevel.ebuilder.form.archivescopy.util;

public class ArchivesCopyConst {

    public static final String COPY_FORM_QUEUE_PACKING = "ebuilderform_copy_archives_form_packing";
    public static final String COPY_FORM_QUEUE_INSTALLER = "ebuilderform_copy_archives_form_installer";
    public static final String FEEDBACK_COPY_FORM_QUEUE = "ebuilderform_copy_archives_feedback";

    public static final String IETYPE = "archives";

    public static final String EBUILDER_FORM_SERVICE_NAME = "weaver-ebuilder-form-service";

}
