/*
 * Plain holder for one purchasable offer, linked to its payin through payinId; every field is set
 * through a setter and starts out null.
 */
package com.melnotro.sdk.android.model.data;

/**
 * A top-up offer of a payin: its sku, name and price.
 */
public class PayinSku {

	private String payinId;
	private String sku;
	private String name;
	/**
	 * A boxed Double, so an offer without a price reads as null rather than 0; currency names the
	 * unit of this price.
	 */
	private Double price;
	private String currency;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public String toString() {
		return "PayinSku [payinId=" + payinId + ", sku=" + sku + ", name=" + name + ", price=" + price + ", currency=" + currency + "]";
	}
}
