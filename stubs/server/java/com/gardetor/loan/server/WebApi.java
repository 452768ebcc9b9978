package com.gardetor.loan.server;

/**
 * Part of the loan server stand-in (see LoanServer): the web page the app's WebFragment shows.
 * /web/page echoes what the app sent (the "phead" header of a GET, or the POST body) and drives
 * the app's JS bridge "Platform".
 */
class WebApi {

    static void register(LoanServer s) {
        s.route("/web/page", c -> {
            String sent = "POST".equals(c.method) ? new String(c.raw, "UTF-8") : c.headers.getFirst("phead");
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>page</title><script>\n"
                    + "function handleMessage(name, data) { document.getElementById('msg').textContent = name + ' ' + JSON.stringify(data); }\n"
                    + "function onBackPressed() { Platform.interceptBackPress(false); history.back(); }\n"
                    + "</script></head><body>\n"
                    + "<p>" + c.method + " " + escape(c.path) + "</p>\n"
                    + "<pre id=\"sent\">" + escape(sent) + "</pre>\n"
                    + "<pre id=\"msg\"></pre>\n"
                    + "<button onclick=\"Platform.reload()\">reload</button>\n"
                    + "<button onclick=\"Platform.registerMessage('enter_foreground')\">register</button>\n"
                    + "<button onclick=\"Platform.addActionBarMenu(JSON.stringify({text:'help',javascript:'javascript:alert(1)'}));Platform.showActionBarMenu()\">menu</button>\n"
                    + "<button onclick=\"Platform.interceptBackPress(true)\">hold back</button>\n"
                    + "<input type=\"file\" accept=\"image/*\">\n"
                    + "</body></html>";
        });
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
