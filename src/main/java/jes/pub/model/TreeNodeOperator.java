package jes.pub.model;

/**
 * Work done on one node of a {@link TreeModel}.
 */
public interface TreeNodeOperator {
	/**
	 * Called by TreeModel.callEachParent once for each node that has children.
	 */
	void execute(TreeNodeModel node);
}
