// The progress log of background work, read from the online log.
var onlineLogWindow = { url: 'getDnaOwlOnlineLogs.ajax?f=DNA.0300.query' };
