package com.zalmevel.ebuilder.coms.ei.api;

public interface EBAppPublishRest {
}
