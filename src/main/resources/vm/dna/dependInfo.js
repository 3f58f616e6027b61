// The panel of a group's indexes, by frequency.
var dependInfoPanel = { freqs: [#foreach($f in $freqs){ key: '$f.key', value: '$f.value' }#if($foreach.hasNext), #end#end] };
