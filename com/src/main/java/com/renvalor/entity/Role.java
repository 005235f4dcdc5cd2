/*
 * Carries only a role's id; the name used for the lookup is not kept.
 */
package com.renvalor.entity;

public class Role {

	private int roleId;

	public Role(int roleId) {
		this.roleId = roleId;
	}

	public int getRoleId() {
		return roleId;
	}
}
