/*
 * Holds one category row: ids, name, scale settings, four free parameters and the enabled and
 * deleted flags. The flags are kept as the stored ints, and isUseScale, isEnabled and isDeleted
 * treat only 1 as true. Some fields have setters only, so they are written when a row is read but
 * have no getter here.
 */
package com.telmero.database;

/**
 * A category row (app_category_child, or app_category_root through CategoryRootEntity). The
 * flags are kept as stored, 1/0, and read through the isX() forms.
 */
public class CategoryEntity {

	private long id;
	private long parentId;
	private String name;
	private int useScale;
	private int minScale;
	private int maxScale;
	private int parameter1;
	private int parameter2;
	private String parameter3;
	private String parameter4;
	private int enabled;
	private int deleted;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUseScale() {
		// Any value but 1, including 0 and an unset field, gives false.
		return useScale == 1;
	}

	public void setUseScale(int useScale) {
		this.useScale = useScale;
	}

	public void setMinScale(int minScale) {
		this.minScale = minScale;
	}

	public int getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(int maxScale) {
		this.maxScale = maxScale;
	}

	public void setParameter1(int parameter1) {
		this.parameter1 = parameter1;
	}

	public void setParameter2(int parameter2) {
		this.parameter2 = parameter2;
	}

	public void setParameter3(String parameter3) {
		this.parameter3 = parameter3;
	}

	public void setParameter4(String parameter4) {
		this.parameter4 = parameter4;
	}

	public boolean isEnabled() {
		// Treated as true only when the stored value is exactly 1.
		return enabled == 1;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public boolean isDeleted() {
		// As with enabled, only 1 counts as deleted.
		return deleted == 1;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}
