/*
 * Serializable bean for one product: its id, name, description, an enabled flag and the list of
 * plan links. Setters fill it and getters read it back, and toString prints every field, the plan
 * list included.
 */
package com.melnotro.sdk.android.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A metered product of an app with links to its plans; enabled once one of them is enabled for the
 * user.
 */
public class Product implements Serializable {

	private String id;
	private String name;
	private String description;
	/**
	 * Stored exactly as given, because the setter never looks at plans. Whoever fills the bean has
	 * to keep this flag consistent with the plans.
	 */
	private boolean enabled;
	/**
	 * Null until setPlans runs. getPlans returns this same list object, so changes made through it
	 * also change this product.
	 */
	private List<ProductPlanLink> plans;

	/**
	 * Fixed so that serialized products stay readable after compatible field changes.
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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<ProductPlanLink> getPlans() {
		return plans;
	}

	public void setPlans(List<ProductPlanLink> plans) {
		this.plans = plans;
	}

	@Override
	public String toString() {
		return "Product [id=" + id + ", name=" + name + ", description=" + description + ", enabled=" + enabled + ", plans=" + plans + "]";
	}
}
