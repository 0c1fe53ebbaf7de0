package com.zalmevel.ebuilder.form.client.entity.tree;

import lombok.Data;

@Data
public class TreeSearchHistoryEntity {
}
