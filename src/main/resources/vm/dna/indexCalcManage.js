// Index calculation: the choices of the calculation form.
var page = { depts: $depts, currents: $currents, freqs: $freqs };
