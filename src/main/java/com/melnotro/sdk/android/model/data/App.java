/*
 * Plain data holder: each field is a column, read and written through a getter and setter pair,
 * and toString lists every field for logging.
 */
package com.melnotro.sdk.android.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app of the catalogue, as the server lists it; the app id is its package name. Also an ORMLite
 * table (DatabaseHelper creates it).
 */
@DatabaseTable
public class App {

	/**
	 * The database assigns this key on insert; it is an Integer so that a new, unsaved App can
	 * hold null.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * appId and developerId name their columns explicitly, which keeps those column names fixed
	 * for queries that filter on them.
	 */
	@DatabaseField(columnName = "appId")
	private String appId;
	@DatabaseField(columnName = "developerId")
	private String developerId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String iconUrl;
	/**
	 * A primitive, so an App whose value was never set reads as false.
	 */
	@DatabaseField
	private boolean subscribed;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(String developerId) {
		this.developerId = developerId;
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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	@Override
	public String toString() {
		return "App [id=" + id + ", appId=" + appId + ", developerId=" + developerId + ", name=" + name + ", description=" + description + ", iconUrl=" + iconUrl + ", subscribed=" + subscribed + "]";
	}
}
