package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A node of a tree as the page's tree widget reads it. {@code leaf} is what was set, or else
 * whether the node has no children; {@code children} is left out of the JSON while empty, so a
 * node set as not a leaf is loaded lazily.
 */
public class TreeNodeModel {
	private String id;
	private String text;
	private String iconCls;
	private boolean expanded;
	/**
	 * Boxed so that null means "not set"; isLeaf then follows the children.
	 */
	private Boolean leaf;
	private String other;
	/**
	 * Left out while empty, so a node set as not a leaf sends no children array and the widget
	 * fetches them later.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isLeaf() {
		// For example, with leaf unset and two children this gives false. After setLeaf(true) it
		// gives true even with children.
		return leaf != null ? leaf : children.isEmpty();
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * The live list; TreeModel adds to it directly.
	 */
	public List<TreeNodeModel> getChildren() {
		return children;
	}
}
