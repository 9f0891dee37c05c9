/*
 * Holds one plan as data, with checks on its type and a list of product links that is created
 * lazily; as a Serializable it can be written with Java serialization.
 */
package com.melnotro.sdk.android.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plan of a product. planType is "free", "trial" or "paid" (any case); enabledForUser marks the
 * user's subscribed plan. products holds back-links to the products that offer it.
 */
public class Plan implements Serializable {

	private String id;
	private String name;
	private String description;
	private String planType;
	private String statusMessage;
	/**
	 * A plain boolean, so it is false until a setter marks the plan.
	 */
	private boolean enabledForUser;
	private List<ProductPlanLink> products;

	/**
	 * Fixed at 1L so serialized instances keep loading after compatible field changes; a Plan with
	 * links serializes only if ProductPlanLink is serializable too.
	 */
	private static final long serialVersionUID = 1L;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlanType() {
		return planType;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public boolean isEnabledForUser() {
		return enabledForUser;
	}

	public void setEnabledForUser(boolean enabledForUser) {
		this.enabledForUser = enabledForUser;
	}

	public List<ProductPlanLink> getProducts() {
		return products;
	}

	public void setProducts(List<ProductPlanLink> products) {
		this.products = products;
	}

	public boolean isFree() {
		// The constant is the receiver, so a null planType gives false instead of throwing; a type
		// outside the three makes all three checks false.
		return "free".equalsIgnoreCase(planType);
	}

	public boolean isTrial() {
		return "trial".equalsIgnoreCase(planType);
	}

	public boolean isPaid() {
		return "paid".equalsIgnoreCase(planType);
	}

	public void addProductLink(ProductPlanLink link) {
		// Created on the first link, so getProducts stays null for a plan never given a link or a
		// list.
		if (products == null) {
			products = new ArrayList<ProductPlanLink>();
		}
		products.add(link);
	}

	@Override
	public String toString() {
		return "Plan [id=" + id + ", name=" + name + ", description=" + description + ", planType=" + planType + ", statusMessage=" + statusMessage + ", enabledForUser=" + enabledForUser + ", products=" + products + "]";
	}
}
