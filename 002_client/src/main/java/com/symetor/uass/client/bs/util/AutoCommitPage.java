/*
 * Builds a small HTML page whose hidden form posts a ticket to a given action URL, plus a script
 * that submits that form as soon as the page is read. html() joins form(), which embeds input(),
 * and then script(). The script comes after the body, so the form element already exists when
 * getElementById runs.
 */
package com.symetor.uass.client.bs.util;

/**
 * 生成自动提交 ticket 表单的页面
 */
public class AutoCommitPage {

	private String action;
	private String ticket;
	
	public AutoCommitPage(String action, String ticket){
		this.action = action;
		this.ticket = ticket;
	}

	public String html() {
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<head>");
		html.append("</head>");
		html.append("<body>");
		html.append(form());
		html.append("</body>");
		html.append(script());
		html.append("</html>");
		return html.toString();
	}

	private String form() {
		StringBuilder form = new StringBuilder();
		// This id must match the one looked up in script(), or the form is never submitted.
		form.append("<form action=\"").append(escape(action)).append("\" id=\"ticketFrom\" method=\"post\">");
		form.append(input());
		form.append("</form>");
		return form.toString();
	}
	
	private String input() {
		StringBuilder input = new StringBuilder("<input type=\"hidden\"");
		input.append(" name=\"urlTicket\"").append(" value=\"").append(escape(ticket)).append("\"").append(" />");
		return input.toString();
	}
	
	private String script() {
		StringBuilder script = new StringBuilder();
		script.append("<script>");
		script.append("document.getElementById(\"ticketFrom\").submit();");
		script.append("</script>");
		return script.toString();
	}

	/**
	 * HTML 属性值转义
	 */
	private static String escape(String value) {
		// String.valueOf turns a null into the text "null". The & replacement runs first so the
		// entities added by the later replacements are not escaped a second time.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
