/*
 * Renders a page naming the user that PrincipalHolder returns for the current request, or a note
 * when it returns null, followed by a sign-out link.
 */
package com.symetor.uass.example;

import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.util.PrincipalHolder;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The protected page: shows the principal that the filters put in the session. */
public class PrincipalServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Principal p = PrincipalHolder.getPrincipal();
		resp.setContentType("text/html;charset=UTF-8");
		// The sign-out link is built from the request's context path, so it resolves to this app's
		// logout page wherever the app is deployed.
		resp.getWriter().print("<html><body>" + (p == null ? "<p>No principal in the session.</p>"
				: "<p>Signed in as " + p.getUserName() + " (" + p.getUserId() + ")</p>")
				+ "<p><a href=\"" + req.getContextPath() + "/logout\">Sign out</a></p></body></html>");
	}
}
