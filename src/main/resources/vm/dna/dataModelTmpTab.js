// The hand-added tables panel in a tab.
$panel
var tab = { title: '手工表' };
