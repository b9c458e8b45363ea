/*
 * Product owned by a user. The owner doubles as its ancestor, and child rows point at it through
 * the user_owned_product column.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "user_owned_products")
public class UserOwnedProduct extends Product {

	/**
	 * Deleting the user cascades here. A unique conflict within group aeIdGroup replaces the
	 * existing row.
	 */
	@Column(name = "user", onDelete = ForeignKeyAction.CASCADE, onUniqueConflicts = { ConflictAction.REPLACE }, uniqueGroups = { "aeIdGroup" })
	protected User owner;

	@Override
	public User getAncestor() {
		return owner;
	}
	
	@Override
	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}
	
	@Override
	public String getForeignKeyColumnName() {
		return "user_owned_product";
	}

	@Override
	public String getGaeKind() {
		return "products";
	}

	

}
