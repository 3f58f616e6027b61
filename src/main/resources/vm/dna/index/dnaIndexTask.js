// Fill tasks: the tasks by theme, frequency and data date.
var page = { themes: $themes, freqs: $freqs, listUrl: 'getIndexTaskList.ajax?f=DNA.0601', root: 'taskList', total: 'total' };
