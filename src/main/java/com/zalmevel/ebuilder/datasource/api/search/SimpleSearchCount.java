/*
 * Collects per-module search counts into one long field per EntityType module and keeps a total of
 * them. Each SimpleCountItem passes through initCount, which matches its module against the
 * EntityType constants, stores its count in the matching field, then recomputes allCount. The list
 * constructor feeds the items through initCount in list order. getAllCount re-sums the module
 * fields on every call, so the stored total always reflects the current field values rather than a
 * value given to setAllCount.
 */
package com.zalmevel.ebuilder.datasource.api.search;

import com.zalmevel.teams.domain.EntityType;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <b>简单统计结果实体</b>
 * 
 */
@Deprecated
public class SimpleSearchCount implements Serializable {

	/**
	 * Fixed version id for Java serialization; allCount is serialized as whatever value it last
	 * held.
	 */
	private static final long serialVersionUID = 1L;

	private long task;

	private long contact;

	private long document;

	private long customer;

	private long workflow;

	private long workreport;

	private long mainline;

	private long tag;

	private long calendar;

	/**
	 * Holds the last computed sum. Every getAllCount or initCount call overwrites it, so a value
	 * from setAllCount lasts only until one of them runs.
	 */
	private long allCount;

	private long formdatareport;

	private long saleChance;

	private long production; // 产品

	private long competitor; // 竞争对手

	private long marketactivity; // 市场活动

	private long contract; // 合同

	private long clue; // 线索

	private long crmcontact; // 联系人

	private long orderform; // 订单

	private long price; // 报价

	private long capital; // 回款

	private long quote; // 报价单

	public SimpleSearchCount() {
		super();

	}

	/**
	 * Fields for every other module stay 0. A null item throws NullPointerException inside
	 * initCount.
	 */
	public SimpleSearchCount(SimpleCountItem countItem) {
		super();
		initCount(countItem);
	}

	/**
	 * If two items name the same module, the later count replaces the earlier one. A null list
	 * throws NullPointerException at the loop.
	 */
	public SimpleSearchCount(List<SimpleCountItem> countItems) {
		super();
		for (SimpleCountItem countItem : countItems) {
			initCount(countItem);
		}
		// Recomputes the total once more, so an empty list still ends with allCount at 0.
		getAllCount();
	}

	public long getContact() {
		return contact;
	}

	/**
	 * Changes contact without updating allCount; the total catches up on the next getAllCount
	 * call.
	 */
	public void setContact(long contact) {
		this.contact = contact;
	}

	public long getTask() {
		return task;
	}

	public long getDocument() {
		return document;
	}

	public long getCustomer() {
		return customer;
	}

	public long getWorkflow() {
		return workflow;
	}

	public long getWorkreport() {
		return workreport;
	}

	/**
	 * Sums the 21 module fields, not allCount itself, then stores and returns the sum. For
	 * example, task = 3, contact = 2 and all others 0 gives 5.
	 */
	public long getAllCount() {
		allCount = clue + contact + task + document + customer + workflow + mainline + tag + workreport + calendar
				+ formdatareport + saleChance + production + competitor + marketactivity + contract + crmcontact
				+ orderform + price + capital + quote;
		return allCount;
	}

	public long getMainline() {
		return mainline;
	}

	public long getTag() {
		return tag;
	}

	public void setAllCount(long allCount) {
		this.allCount = allCount;
	}

	public long getCalendar() {
		return calendar;
	}

	public long getSaleChance() {
		return saleChance;
	}

	public long getContract() {
		return contract;
	}

	public long getProduction() {
		return production;
	}

	public long getCompetitor() {
		return competitor;
	}

	public long getMarketactivity() {
		return marketactivity;
	}

	public long getClue() {
		return clue;
	}

	public long getCrmcontact() {
		return crmcontact;
	}

	/**
	 * Compares the item's module with each EntityType constant in turn and assigns, rather than
	 * adds, the count to the first matching field. A module without a branch leaves every field
	 * unchanged.
	 */
	public void initCount(SimpleCountItem countItem) {
		if (EntityType.task.equals(countItem.getModule())) {
			task = countItem.getCount();
		} else if (EntityType.contact.equals(countItem.getModule())) {
			contact = countItem.getCount();
		} else if (EntityType.document.equals(countItem.getModule())) {
			document = countItem.getCount();
		} else if (EntityType.customer.equals(countItem.getModule())) {
			customer = countItem.getCount();
		} else if (EntityType.workflow.equals(countItem.getModule())) {
			workflow = countItem.getCount();
		} else if (EntityType.mainline.equals(countItem.getModule())) {
			mainline = countItem.getCount();
		} else if (EntityType.tag.equals(countItem.getModule())) {
			tag = countItem.getCount();
		} else if (EntityType.workreport.equals(countItem.getModule())) {
			workreport = countItem.getCount();
		} else if (EntityType.calendar.equals(countItem.getModule())) {
			calendar = countItem.getCount();
		} else if (EntityType.formdatareport.equals(countItem.getModule())) {
			formdatareport = countItem.getCount();
		} else if (EntityType.saleChance.equals(countItem.getModule())) {
			this.saleChance = countItem.getCount();
		} else if (EntityType.production.equals(countItem.getModule())) {
			this.production = countItem.getCount();
		} else if (EntityType.competitor.equals(countItem.getModule())) {
			this.competitor = countItem.getCount();
		} else if (EntityType.marketactivity.equals(countItem.getModule())) {
			this.marketactivity = countItem.getCount();
		} else if (EntityType.contract.equals(countItem.getModule())) {
			this.contract = countItem.getCount();
		} else if (EntityType.clue.equals(countItem.getModule())) {
			this.clue = countItem.getCount();
		} else if (EntityType.crmcontact.equals(countItem.getModule())) {
			this.crmcontact = countItem.getCount();
		} else if (EntityType.orderform.equals(countItem.getModule())) {
			this.orderform = countItem.getCount();
		} else if (EntityType.price.equals(countItem.getModule())) {
			this.price = countItem.getCount();
		} else if (EntityType.capital.equals(countItem.getModule())) {
			this.capital = countItem.getCount();
		} else if (EntityType.quote.equals(countItem.getModule())) {
			this.quote = countItem.getCount();
		}
		// Runs even when no branch matched, so allCount is re-synced after every call.
		getAllCount();
	}

	public long getFormdatareport() {
		return formdatareport;
	}

	public long getOrderform() {
		return orderform;
	}

	public long getPrice() {
		return price;
	}

	public long getCapital() {
		return capital;
	}

	public long getQuote() {
		return quote;
	}

}
