// Index groups: the list and the panel of a group's indexes.
$dependInfoPanel
var page = { listUrl: 'getDnaIndexGroup.ajax?f=DNA.0601', root: 'groups', total: 'total', dependInfoPanel: dependInfoPanel };
