/*
 * Names the two views of an analysis, table and text.
 */
package io.cyrizo.entity;

public enum CyriZoView {
	TABLE_VIEW,
	TEXT_VIEW
}
