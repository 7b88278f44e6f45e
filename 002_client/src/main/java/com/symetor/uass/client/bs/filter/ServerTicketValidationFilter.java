/*
 * Writes a debug log entry and passes every request unchanged down the filter chain, checking
 * nothing about tickets.
 */
package com.symetor.uass.client.bs.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServerTicketValidationFilter extends AbstractConfigurationFilter {

    /**
     * getClass() names the logger after the runtime class, so a subclass logs under its own name.
     */
    private Logger log = Logger.getLogger(getClass());

    @Override
    protected void doInternalFilter(HttpServletRequest request,
                                    HttpServletResponse response, FilterChain chain) throws IOException,
            ServletException {


        log.debug("Not Implement!");

        chain.doFilter(request, response);
    }
}
