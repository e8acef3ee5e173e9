// Called by LocalHtml once a page has loaded: shows text (it may hold <br> line breaks).
function message(text) {
	document.getElementById("message").innerHTML = text;
}
