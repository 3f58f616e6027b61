// The platform shell's message function, which page scripts call through window.parent; a page
// opened alone is its own parent.
function jesAlert(msg) {
	Ext.Msg.alert('提示', msg);
}
