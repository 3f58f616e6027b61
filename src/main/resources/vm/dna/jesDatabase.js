<script>
// Database management page (its view writes the content as HTML): the table tree, a table's columns and keys.
var page = { treeUrl: 'getTreeModel.ajax?f=DNA.0101.getTreeModel', columnUrl: 'getTableColumn.ajax?f=DNA.0101.getTableColumn', keyUrl: 'getTableColumnKey.ajax?f=DNA.0101.getTableColumnKey' };
</script>
