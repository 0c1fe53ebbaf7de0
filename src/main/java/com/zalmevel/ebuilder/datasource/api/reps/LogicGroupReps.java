package com.zalmevel.ebuilder.datasource.api.reps;

import lombok.Data;

@Data
public class LogicGroupReps {
}
