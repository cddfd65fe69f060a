/*
 * Records a completed transaction as a user action event under the USER_PURCHASE id and name,
 * holding price, currency code and transaction id. It does not override validateRequiredData, so
 * this class requires none of these fields.
 */
package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.UserActionBaseEvent;

/**
 * This event is sent when a transaction is completed. 
 */
public class UserPurchaseEvent extends UserActionBaseEvent {
	/**
	 * Boxed Float, so an unset price stays null rather than reading as 0.
	 */
	private Float clientPrice = null;
	private String contentPriceCurrency = null;
	private String transactionID = null;

	public UserPurchaseEvent() {
		super(VstbEventListEnum.USER_PURCHASE.getEventId(), VstbEventListEnum.USER_PURCHASE.getEventName());
	}

	public Float getClientPrice() {
		return clientPrice;
	}

	public void setClientPrice(Float clientPrice) {
		this.clientPrice = clientPrice;
	}

	/**
	 * The currency code accessors read and write the contentPriceCurrency field.
	 */
	public String getCurrencyCode() {
		return contentPriceCurrency;
	}

	public void setCurrencyCode(String contentPriceCurrency) {
		this.contentPriceCurrency = contentPriceCurrency;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
}
