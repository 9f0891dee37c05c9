package com.melnotro.sdk.android.model.data;

/**
 * Balance for one payin. The balance is a boxed Double and stays null until set, whereas
 * exchangeRatio defaults to 0.0.
 */
public class Balance {

	private String payinId;
	private Double balance;
	private String currency;
	private String currencyLabel;
	
	private double exchangeRatio;
	
	/**
	 * @return the payinId
	 */
	public String getPayinId() {
		return payinId;
	}
	/**
	 * @param payinId the payinId to set
	 */
	public void setPayinId(String payinId) {
		this.payinId = payinId;
	}
	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}
	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	/**
	 * @return the currencyLabel
	 */
	public String getCurrencyLabel() {
		return currencyLabel;
	}
	/**
	 * @param currencyLabel the currencyLabel to set
	 */
	public void setCurrencyLabel(String currencyLabel) {
		this.currencyLabel = currencyLabel;
	}
	/**
	 * @return the balance
	 */
	public Double getBalance() {
		return balance;
	}
	/**
	 * @param amount the balance to set
	 */
	public void setBalance(Double amount) {
		this.balance = amount;
	}
	
	
	/**
	 * @return the exchangeRatio
	 */
	public double getExchangeRatio() {
		return exchangeRatio;
	}
	/**
	 * @param exchangeRatio the exchangeRatio to set
	 */
	public void setExchangeRatio(double exchangeRatio) {
		this.exchangeRatio = exchangeRatio;
	}
	@Override
	public String toString() {
		return "Balance [payinId=" + payinId + ", balance=" + balance + ", currency=" + currency + ", currencyLabel="
				+ currencyLabel + ", exchangeRatio=" + exchangeRatio + "]";
	}
	
}
