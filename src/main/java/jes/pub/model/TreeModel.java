package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A tree built node by node: a node with a blank parent id is a root, any other goes under the
 * node of that id, whether that node is added before or after it (a node whose parent never comes
 * stays out of the tree). As JSON it is the array of its root nodes.
 */
public class TreeModel {
	private final List<TreeNodeModel> roots = new ArrayList<TreeNodeModel>();
	/**
	 * Nodes by id. A node without an id can be a child but never a parent. A second node with the
	 * same id takes over later children.
	 */
	private final Map<String, TreeNodeModel> nodes = new HashMap<String, TreeNodeModel>();
	// children waiting for their parent, by parent id
	private final Map<String, List<TreeNodeModel>> waiting = new HashMap<String, List<TreeNodeModel>>();

	public void addNode(TreeNodeModel node, String parentId) {
		if (node.getId() != null) {
			nodes.put(node.getId(), node);
			// Adopts the children that came before their parent.
			List<TreeNodeModel> children = waiting.remove(node.getId());
			if (children != null) {
				node.getChildren().addAll(children);
			}
		}
		// A null or blank parent id makes a root.
		if (parentId == null || parentId.trim().isEmpty()) {
			roots.add(node);
		} else if (nodes.containsKey(parentId)) {
			nodes.get(parentId).getChildren().add(node);
		} else {
			// The parent has not come yet, so the child is attached when a node of that id is
			// added.
			waiting.computeIfAbsent(parentId, k -> new ArrayList<TreeNodeModel>()).add(node);
		}
	}

	@JsonValue
	public List<TreeNodeModel> getRoots() {
		return roots;
	}

	/** Runs the operator on every node that has children, each after all nodes below it. */
	public void callEachParent(TreeNodeOperator operator) {
		for (TreeNodeModel root : roots) {
			callEachParent(root, operator);
		}
	}

	private void callEachParent(TreeNodeModel node, TreeNodeOperator operator) {
		// Leaves are skipped, so the operator sees only parents.
		if (node.getChildren().isEmpty()) {
			return;
		}
		for (TreeNodeModel child : node.getChildren()) {
			callEachParent(child, operator);
		}
		operator.execute(node);
	}
}
