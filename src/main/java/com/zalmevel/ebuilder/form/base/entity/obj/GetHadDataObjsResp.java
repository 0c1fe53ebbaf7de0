package com.zalmevel.ebuilder.form.base.entity.obj;

import lombok.Data;

@Data
public class GetHadDataObjsResp {
}
