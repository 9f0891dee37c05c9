/*
 * Wraps a single id linking a product and a plan. Equality and hash depend only on that id: two
 * null ids count as equal, and a null id hashes to 0, so links behave consistently in sets and
 * maps.
 */
package com.melnotro.sdk.android.model.data;

import java.io.Serializable;

public class ProductPlanLink implements Serializable {

	private static final long serialVersionUID = -481689126364935570L;

	private String id;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "ProductPlanLink [id=" + id + "]";
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof ProductPlanLink) {
			ProductPlanLink other = (ProductPlanLink) obj;

			if (other.getId() == this.id || (other.getId() != null && other.getId().equals(this.id))) {
				equal = true;
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
    
	
}
