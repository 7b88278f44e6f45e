/*
 * Remembers, per HTTP session, which values of the "st" request parameter have already arrived,
 * and removes the session's "principal" attribute when a new non-blank one shows up.
 * doInternalFilter first asks isNotContainSt, then records the value through setStSet, then always
 * passes the request down the chain. Both helpers share one set, which getStSet lazily creates
 * under the session attribute "st". The check must run before the add, or every ticket would
 * already look seen.
 */
package com.symetor.uass.client.bs.filter;

import com.symetor.uass.utils.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerTicketCheckFilter extends AbstractConfigurationFilter {


    @Override
    protected void doInternalFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        String st = req.getParameter("st");
        // a ticket not yet seen in this session drops the cached principal
        if (StringUtils.hasText(st) && isNotContainSt(req, st)) {
            req.getSession().removeAttribute("principal");
        }
        // Runs even when st is missing or blank; nothing is added then, but getStSet still creates
        // the session and its empty set.
        setStSet(req, st);
        chain.doFilter(req, resp);
    }

    protected boolean isNotContainSt(HttpServletRequest req, String st) {
        Set<String> stSet = getStSet(req);
        return !stSet.contains(st);
    }

    protected void setStSet(HttpServletRequest req, String st) {
        Set<String> stSet = getStSet(req);
        if (StringUtils.hasText(st)){
            stSet.add(st);
        }
    }

    @SuppressWarnings("unchecked")
    protected Set<String> getStSet(HttpServletRequest req) {
        // getSession() with no argument creates a session when none exists, so this never returns
        // null.
        Set<String> stSet = (Set<String>) req.getSession().getAttribute("st");
        if (stSet == null) {
            // Requests in the same session share this attribute and can run at once, so access to
            // the set is synchronized.
            stSet = Collections.synchronizedSet(new HashSet<String>());
            req.getSession().setAttribute("st", stSet);
        }
        return stSet;
    }
}
