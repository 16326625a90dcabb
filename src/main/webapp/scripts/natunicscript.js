/*
 * The script of the session page that the NwoSession servlet writes. It talks to the ClientCommand
 * servlet: header NUCommand (1 first screen, 2 poll, 4 input, 5 disconnect), header Session-ID,
 * answer code in header NUResponse, the screen's HTML in the nu:payload elements; the first screen
 * comes with the host's logon message and Natural message (headers NULogonMessage, NUNatMessage).
 */
var nuSessionId = null;
var nuDoubleClick = "50";
var nuShowPFKeyNumbers = false;
var nuCheckNumFields = true;
var nuAutoSkip = false;
var nuEnded = false;
var nuPolling = false;

function runLoadScript(mode, sessionId, unused, doubleClick, showPFkeys, showPFKeyNumbers, checkNumFields, autoSkip) {
    nuSessionId = sessionId;
    nuDoubleClick = doubleClick;
    nuShowPFKeyNumbers = showPFKeyNumbers == "true";
    nuCheckNumFields = checkNumFields == "true";
    nuAutoSkip = autoSkip == "true";
    var messages = document.createElement("div");
    messages.id = "nuMessages";
    document.body.appendChild(messages);
    var screen = document.createElement("div");
    screen.id = "nuScreen";
    screen.ondblclick = function () {
        if (nuDoubleClick == "50") {
            sendKey("ENTER");
        } else if (/^([1-9]|1[0-2])$/.test(nuDoubleClick)) {
            sendKey("PF" + nuDoubleClick);
        }
    };
    screen.onclick = function (event) {
        var button = event.target.closest ? event.target.closest("button.pfkey") : null;
        if (button) {
            sendKey(button.value);
        }
    };
    document.body.appendChild(screen);
    sendCommand(1, null);
}

function sendCommand(command, body) {
    var request = new XMLHttpRequest();
    request.open("POST", "ClientCommand", true);
    request.setRequestHeader("NUCommand", String(command));
    request.setRequestHeader("Session-ID", nuSessionId);
    request.onreadystatechange = function () {
        if (request.readyState == 4) {
            handleResponse(request, command);
        }
    };
    request.send(body);
}

/* 1001 and 1007 show the screen; 1003 shows it and polls (2) until the next, as do 1002 and 1008
   (input refused while the host works); any other code ends on the disconnect page. */
function handleResponse(request, command) {
    var code = request.getResponseHeader("NUResponse");
    var messages = [request.getResponseHeader("NULogonMessage"), request.getResponseHeader("NUNatMessage")].filter(Boolean);
    if (messages.length > 0) {
        document.getElementById("nuMessages").textContent = messages.join(" - ");
    }
    if (code == "1001" || code == "1003" || code == "1007") {
        showScreen(request.responseXML);
    }
    if (code == "1001" || code == "1007") {
        nuPolling = false;
    } else if (code == "1002" || code == "1003" || code == "1008") {
        if (command == 2 || !nuPolling) {
            nuPolling = true;
            setTimeout(function () { sendCommand(2, null); }, 500);
        }
    } else if (command != 5) {
        nuEnded = true;
        window.location.href = "disconnect.jsp";
    }
}

function showScreen(xml) {
    var payloads = xml.getElementsByTagNameNS("http://www.zallador.com/mtc/nu", "payload");
    var html = "";
    for (var i = 0; i < payloads.length; i++) {
        html += payloads[i].textContent;
    }
    var screen = document.getElementById("nuScreen");
    screen.innerHTML = html;
    var numbers = screen.querySelectorAll("span.pfnumber");
    for (var j = 0; j < numbers.length; j++) {
        numbers[j].style.display = nuShowPFKeyNumbers ? "" : "none";
    }
    var first = screen.querySelector("input.field");
    if (first) {
        first.focus();
    }
}

function escapeXML(text) {
    return text.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}

/* Sends the fields as input XML: <input key="ENTER|PFn"><field name="...">value</field>...</input> */
function sendKey(key) {
    if (nuEnded || nuSessionId == null) {
        return;
    }
    var xml = '<input key="' + key + '">';
    var fields = document.getElementById("nuScreen").querySelectorAll("input.field");
    for (var i = 0; i < fields.length; i++) {
        xml += '<field name="' + escapeXML(fields[i].name) + '">' + escapeXML(fields[i].value) + '</field>';
    }
    sendCommand(4, xml + '</input>');
}

function checkKeyPress(event) {
    var key = event.key;
    if (key == "Enter" || event.keyCode == 13) {
        event.preventDefault();
        sendKey("ENTER");
    } else if (/^F([1-9]|1[0-2])$/.test(key)) {
        event.preventDefault();
        sendKey("P" + key);
    }
}

function checkKeyUp(event) {
    var field = event.target;
    if (!nuAutoSkip || !field.classList || !field.classList.contains("field") || !event.key || event.key.length != 1
            || field.value.length < field.maxLength) {
        return;
    }
    var fields = document.getElementById("nuScreen").querySelectorAll("input.field");
    for (var i = 0; i < fields.length - 1; i++) {
        if (fields[i] == field) {
            fields[i + 1].focus();
            return;
        }
    }
}

function isNumeric(event) {
    var field = event.target;
    if (!nuCheckNumFields || !field.classList || !field.classList.contains("numeric")) {
        return true;
    }
    var ch = event.key ? event.key : String.fromCharCode(event.charCode || event.keyCode);
    return ch.length != 1 || /[0-9]/.test(ch);
}

function cancelHelp() {
    if (window.event) {
        window.event.returnValue = false;
    }
    return false;
}

function handleDisconnect() {
    if (nuEnded || nuSessionId == null) {
        return;
    }
    nuEnded = true;
    if (window.fetch) {
        // a request that outlives the page
        fetch("ClientCommand", {method: "POST", keepalive: true, headers: {"NUCommand": "5", "Session-ID": nuSessionId}});
    } else {
        sendCommand(5, null);
    }
}
