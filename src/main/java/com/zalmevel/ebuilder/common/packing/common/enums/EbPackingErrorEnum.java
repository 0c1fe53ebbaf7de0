package com.zalmevel.ebuilder.common.packing.common.enums;

public enum EbPackingErrorEnum {
    INSTALLER_FILE_UPLOAD_DOWNLOAD_EXCEPTION, MQ_SEND_EXCEPTION, SERVICE_ERROR;
}
