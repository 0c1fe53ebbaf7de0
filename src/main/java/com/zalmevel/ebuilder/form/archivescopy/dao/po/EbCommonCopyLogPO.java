package com.zalmevel.ebuilder.form.archivescopy.dao.po;

import lombok.Data;

@Data
public class EbCommonCopyLogPO {
}
