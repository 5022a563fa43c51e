/* The reader's page script: font and line height, day/night, positions (a position is a character
 * offset in the page's text), bookmarks, search, catalog anchors, highlights and notes. Results go
 * back to Java through window.JsonData. */
function textNodes() {
  var w = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), list = [], n;
  while ((n = w.nextNode())) list.push(n);
  return list;
}
/* The text node and offset in it of a page position. */
function locate(index) {
  var list = textNodes(), i;
  for (i = 0; i < list.length; i++) {
    if (index < list[i].length) return {node: list[i], offset: index};
    index -= list[i].length;
  }
  return list.length ? {node: list[list.length - 1], offset: list[list.length - 1].length} : null;
}
function rectOf(index) {
  var p = locate(index);
  if (!p) return {left: 0, top: 0};
  var r = document.createRange();
  r.setStart(p.node, p.offset);
  r.setEnd(p.node, Math.min(p.offset + 1, p.node.length));
  var b = r.getBoundingClientRect();
  return {left: Math.round(b.left + window.scrollX), top: Math.round(b.top + window.scrollY)};
}
/* Position of the first character shown at the view's left edge. */
function scollPostion() {
  var list = textNodes(), index = 0, i, r = document.createRange();
  for (i = 0; i < list.length; i++) {
    r.selectNodeContents(list[i]);
    var b = r.getBoundingClientRect();
    if (b.right > 0 && b.bottom > 0) {
      var k;
      for (k = 0; k < list[i].length; k++) {
        r.setStart(list[i], k); r.setEnd(list[i], k + 1);
        var c = r.getBoundingClientRect();
        if (c.left >= 0 && c.top >= 0) return index + k;
      }
    }
    index += list[i].length;
  }
  return 0;
}
function decodeArg(s) { return JSON.parse(decodeURIComponent(s)); }
function setFontSize(size) { document.body.style.fontSize = size + 'px'; report(); }
function setLineHeight(h) { document.body.style.lineHeight = h; report(); }
function report() { window.JsonData.setScrollWidth("update", "" + document.documentElement.scrollWidth); }
function nightMode() { document.body.className += ' epub-night'; }
function dayMode() { document.body.className = document.body.className.replace(/ ?epub-night/g, ''); }
function gotoPageAnchor(anchor) {
  var e = document.getElementById(anchor) || document.getElementsByName(anchor)[0];
  if (e) window.scrollTo(e.getBoundingClientRect().left + window.scrollX, 0);
}
/* "index:N,left:X" of a position (the current one for -1). */
function getBookmark(index) {
  if (index < 0) index = scollPostion();
  return "index:" + index + ",left:" + rectOf(index).left;
}
function setBookmark(n) { return getBookmark(scollPostion()); }
function markList(indexes) {
  var out = [], i;
  for (i = 0; i < indexes.length; i++) {
    var r = rectOf(+indexes[i]), p = locate(+indexes[i]);
    out.push({index: "" + indexes[i], left: "" + r.left, top: "" + r.top,
      content: p ? p.node.data.substr(p.offset, 30) : "", createtime: "" + new Date().getTime()});
  }
  return JSON.stringify(out);
}
function indexesOf(data) {
  var marks = decodeArg(decodeArg(data).bookmarks), out = [], k;
  for (k in marks) out.push(marks[k].index);
  return out;
}
/* The page's marks: each reply carries all of them. */
var pageMarks = [];
function loadBookmark(data) { pageMarks = indexesOf(data); return markList(pageMarks); }
function removeBookmark(data) {
  var gone = indexesOf(data).map(Number);
  pageMarks = pageMarks.filter(function (i) { return gone.indexOf(+i) < 0; });
  return markList(pageMarks);
}
function setEpubBookMark(n) { var i = scollPostion(); if (pageMarks.map(Number).indexOf(i) < 0) pageMarks.push(i); return markList(pageMarks); }
function getResFromSearch(word) {
  var list = textNodes(), out = [], base = 0, i;
  if (!word) return "";
  for (i = 0; i < list.length; i++) {
    var at = list[i].data.indexOf(word);
    while (at >= 0) {
      var r = rectOf(base + at);
      out.push({text: list[i].data.substr(Math.max(at - 10, 0), word.length + 20), startIndex: "" + (base + at),
        left: "" + r.left, top: "" + r.top});
      at = list[i].data.indexOf(word, at + word.length);
    }
    base += list[i].length;
  }
  return out.length ? JSON.stringify(out) : "";
}
function updatePageAnchor(data) {
  var anchors = decodeArg(decodeArg(data).anchors), out = [], k;
  for (k in anchors) {
    var e = document.getElementById(anchors[k].anchor);
    if (e) out.push({anchor: anchors[k].anchor, pos: "" + Math.round(e.getBoundingClientRect().left + window.scrollX)});
  }
  return JSON.stringify(out);
}
function selectionText() { return window.getSelection ? "" + window.getSelection() : ""; }
function copyText() { window.JsonData.setJsonData(JSON.stringify({type: {value: "copyTextRef"}, content: {value: encodeURIComponent(JSON.stringify({copyContent: selectionText()}))}})); }
function shareText() { window.JsonData.setJsonData(JSON.stringify({type: {value: "shareTextRef"}, content: {value: encodeURIComponent(JSON.stringify({shareContent: selectionText()}))}})); }
var currentHL = null, currentNote = null, pageNotes = [];
/* Reports the page's whole note set as the reader keeps it: keys ele0..eleN-1, index = place in the page. */
function reportHL(op) {
  var notes = {}, ser = "type:textContent", i, n;
  for (i = 0; i < pageNotes.length; i++) {
    n = pageNotes[i]; n.index = "" + i; notes["ele" + i] = n;
    ser += "|" + n.htStartIndex + "$" + (+n.htStartIndex + n.htContent.length) + "$" + i + "$" + n.cls + "$";
  }
  var v = {htColor: "", serializedHighlights: ser, founderNotes: encodeURIComponent(JSON.stringify(notes))};
  window.JsonData.setJsonData(JSON.stringify({type: {value: "highLightsref"}, op: {value: op}, content: {value: encodeURIComponent(JSON.stringify(v))}}));
}
/* Wraps the selection in a highlight span; returns its description. */
function highlight(cls) {
  var sel = window.getSelection();
  if (!sel || sel.rangeCount == 0 || sel.isCollapsed) return null;
  var range = sel.getRangeAt(0), span = document.createElement('span');
  span.className = cls;
  var pre = document.createRange();
  pre.setStart(document.body, 0); pre.setEnd(range.startContainer, range.startOffset);
  var start = pre.toString().length, text = range.toString(), b = range.getBoundingClientRect();
  try { range.surroundContents(span); } catch (e) { span.appendChild(range.extractContents()); range.insertNode(span); }
  sel.removeAllRanges();
  currentHL = span;
  var par = span.parentNode ? span.parentNode.textContent : text;
  currentNote = {cls: cls, mark: "", createtime: "" + new Date().getTime(), htContent: text, htParContent: par, htStartIndex: "" + start,
    left: "" + Math.round(b.left), top: "" + Math.round(b.top), width: "" + Math.round(b.width), height: "" + Math.round(b.height)};
  pageNotes.push(currentNote);
  return currentNote;
}
function addHL() { if (highlight('epub-hl')) reportHL("addhl"); }
function addNote() {
  var v = highlight('epub-hl epub-note');
  if (!v) return;
  v.modifyNoteType = "add";
  window.JsonData.setJsonData(JSON.stringify({type: {value: "shownoteref"}, content: {value: encodeURIComponent(JSON.stringify(v))}}));
}
/* The note editor's answer: the text of the new note, or "del" when it was left empty. */
function setNoteToCurrentHL(note) {
  if (!currentHL || !currentNote) return;
  if (note.modifyNoteType == "del") {
    pageNotes.splice(pageNotes.indexOf(currentNote), 1);
    while (currentHL.firstChild) currentHL.parentNode.insertBefore(currentHL.firstChild, currentHL);
    currentHL.parentNode.removeChild(currentHL);
    reportHL("delhl");
  } else {
    currentNote.mark = note.content || "";
    currentHL.setAttribute('data-note', currentNote.mark);
    reportHL("addnote");
  }
  currentHL = currentNote = null;
}
/* Marks the page's saved highlights again: serializedHighlights holds "type:textContent" then one
 * "start$end$id$class$container" character range per highlight, separated by "|". */
function loadHighLightAndNote(data) {
  var jo = decodeArg(data), parts = (jo.serializedHighlights || "").split("|"), i, saved = {};
  try { saved = JSON.parse(decodeURIComponent(jo.founderNotes)); } catch (x) { }
  pageNotes = [];
  for (i = 1; i < parts.length; i++) {
    var f = parts[i].split("$"), s = locate(+f[0]), e = locate(+f[1]);
    if (!s || !e) continue;
    var r = document.createRange(), span = document.createElement('span');
    r.setStart(s.node, s.offset); r.setEnd(e.node, e.offset);
    span.className = 'epub-hl ' + (f[3] || '').replace(/\+/g, ' ');
    var n = saved["ele" + f[2]] || {cls: span.className};
    n.mark = n.mark || ""; n.htContent = r.toString(); n.htStartIndex = f[0];
    try { r.surroundContents(span); } catch (x) { }
    n.htParContent = span.parentNode ? span.parentNode.textContent : n.htContent;
    pageNotes.push(n);
  }
}
function updateHLNoteAndBookMark(notes, bookmarks) { return JSON.stringify({notes: notes, bookmarks: bookmarks}); }
function findVideo() {
  var v = document.getElementsByTagName('video'), out = [], i;
  for (i = 0; i < v.length; i++) {
    var b = v[i].getBoundingClientRect();
    out.push({src: v[i].currentSrc || v[i].src, poster: v[i].poster, left: Math.round(b.left + window.scrollX), top: Math.round(b.top)});
    window.JsonData.playVideo(out[i].left, out[i].top, v[i].getAttribute('src') || "", v[i].getAttribute('poster') || "");
  }
  return JSON.stringify(out);
}
function updateVideoView() { return findVideo(); }
function loadepubstyle(x, y) { document.body.style.margin = '0'; }
function JSBridge_getJsonStringForObjectWithIdForAndroid(id) { return ""; }
