// Online log page: the list is read from getDnaOwlOnlineLogs.ajax.
$onlineLogWindow
var page = { listUrl: 'getDnaOwlOnlineLogs.ajax?f=DNA.0300.query', root: 'owlOnlieLogs', total: 'total' };
