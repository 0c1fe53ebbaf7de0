package com.zalmevel.ebuilder.coms.sdk.biz;

import lombok.Data;

/** VariableParserBiz */
@Data
public class VariableParserBiz {
}
