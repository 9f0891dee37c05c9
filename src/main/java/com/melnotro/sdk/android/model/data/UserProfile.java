/*
 * Plain bean of seven nullable strings covering name, image, locale, country and currency. They
 * are set field by field, and toString lists them all.
 */
package com.melnotro.sdk.android.model.data;

/**
 * The user's profile, sent at registration and kept with the session.
 */
public class UserProfile {

	private String firstName;
	private String lastName;
	private String imageUrl;
	/**
	 * A free-form string. Util.getLocale returns values in the Locale.toString shape, such as
	 * en_US, but nothing in this class checks the format.
	 */
	private String userLocale;
	private String userCountry;
	/**
	 * The currency code and the label below form a pair. Util.getDefaultCountry takes that pair
	 * from Currency as code and symbol, and this class stores both without checking that they
	 * match.
	 */
	private String userCurrency;
	private String userCurrencyLabel;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getUserCurrency() {
		return userCurrency;
	}

	public void setUserCurrency(String userCurrency) {
		this.userCurrency = userCurrency;
	}

	public String getUserCurrencyLabel() {
		return userCurrencyLabel;
	}

	public void setUserCurrencyLabel(String userCurrencyLabel) {
		this.userCurrencyLabel = userCurrencyLabel;
	}

	@Override
	public String toString() {
		return "UserProfile [firstName=" + firstName + ", lastName=" + lastName + ", imageUrl=" + imageUrl + ", userLocale=" + userLocale + ", userCountry=" + userCountry + ", userCurrency=" + userCurrency + ", userCurrencyLabel=" + userCurrencyLabel + "]";
	}
}
