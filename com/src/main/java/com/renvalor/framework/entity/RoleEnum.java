package com.renvalor.framework.entity;

/**
 * Role names as stored in the role table.
 */
public enum RoleEnum {
	SUPER_ADMIN
}
