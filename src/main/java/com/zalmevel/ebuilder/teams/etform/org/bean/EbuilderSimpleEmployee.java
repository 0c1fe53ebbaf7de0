package com.zalmevel.ebuilder.teams.etform.org.bean;

import lombok.Data;

@Data
public class EbuilderSimpleEmployee {
}
