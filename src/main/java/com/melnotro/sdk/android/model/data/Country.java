/*
 * Plain holder for one country's currency data, filled through setters; toString lists all three
 * fields.
 */
package com.melnotro.sdk.android.model.data;

/**
 * A country by its ISO 3166 alpha-3 code, with its ISO 4217 currency code and symbol.
 */
public class Country {

	/**
	 * No constructor is declared, so every field stays null until it is set.
	 */
	private String codeAlpha3;
	private String currency;
	private String currencyLabel;

	public String getCodeAlpha3() {
		return codeAlpha3;
	}

	public void setCodeAlpha3(String codeAlpha3) {
		this.codeAlpha3 = codeAlpha3;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrencyLabel() {
		return currencyLabel;
	}

	public void setCurrencyLabel(String currencyLabel) {
		this.currencyLabel = currencyLabel;
	}

	@Override
	public String toString() {
		return "Country [codeAlpha3=" + codeAlpha3 + ", currency=" + currency + ", currencyLabel=" + currencyLabel + "]";
	}
}
