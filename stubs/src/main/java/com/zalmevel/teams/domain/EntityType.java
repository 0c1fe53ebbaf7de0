// Stand-in for the platform's teams domain model: the modules that own business objects (files, shares, comments).
package com.zalmevel.teams.domain;

public enum EntityType {
    calendar, capital, clue, competitor, contact, contract, crmcontact, customer, document, ebuilder, ebuilderform, form, formdatareport, kpi, mainline, marketactivity, orderform, price, production, quote, saleChance, systemei, tag, task, workflow, workreport
}
