/* Loaded into every book page after its style: reports the page width once the page is laid out. */
function initialize(done) {
  if (window.JsonData && typeof report == 'function') report();
  if (done) done();
}
