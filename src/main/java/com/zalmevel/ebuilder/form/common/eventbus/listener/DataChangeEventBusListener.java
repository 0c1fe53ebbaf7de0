package com.zalmevel.ebuilder.form.common.eventbus.listener;

public interface DataChangeEventBusListener {
}
