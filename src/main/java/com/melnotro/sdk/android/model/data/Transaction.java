/*
 * Plain bean for one top-up record. Each field is set on its own and may stay null, and toString
 * joins all five.
 */
package com.melnotro.sdk.android.model.data;

/**
 * A credit top-up: the payin and sku paid through, the amount and its currency.
 */
public class Transaction {

	private String transactionId;
	private String payinId;
	private String sku;
	/**
	 * A boxed Double, so an unset amount stays null, and unboxing it into a primitive double
	 * throws.
	 */
	private Double amount;
	/**
	 * Kept as a free string beside the amount. Nothing here checks it or ties it to the amount.
	 */
	private String currency;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getPayinId() {
		return payinId;
	}

	public void setPayinId(String payinId) {
		this.payinId = payinId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public String toString() {
		return "Transaction [transactionId=" + transactionId + ", payinId=" + payinId + ", sku=" + sku + ", amount=" + amount + ", currency=" + currency + "]";
	}
}
