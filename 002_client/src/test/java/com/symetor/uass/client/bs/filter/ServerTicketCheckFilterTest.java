/*
 * Unit tests for ServerTicketCheckFilter's session ticket set, with each helper called on a fresh
 * MockHttpServletRequest and its session. The last test runs the whole filter step and checks that
 * the ticket was recorded and the chain was called.
 */
package com.symetor.uass.client.bs.filter;

import com.symetor.uass.client.bs.CheckSession;
import com.symetor.uass.client.bs.util.CommonUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@RunWith(PowerMockRunner.class)
@PowerMockIgnore({"javax.crypto.*", "javax.xml.*", "org.xml.*", "org.w3c.*", "com.sun.org.apache.*", "javax.management.*"})
@PrepareForTest({
        CheckSession.class, HttpSessionFilter.class, CommonUtils.class
})
public class ServerTicketCheckFilterTest {

    @Test
    public void testGetStSet() {
        MockHttpServletRequest req=new MockHttpServletRequest();
        // A plain HashSet is stored first. Because the attribute is not null, getStSet must return
        // this very set rather than creating a synchronized one.
        Set<String> stSet=new HashSet<String>();
        stSet.add("test");
        req.getSession().setAttribute("st",stSet);
        ServerTicketCheckFilter checkFilter=new ServerTicketCheckFilter();
        Set<String> testSet= checkFilter.getStSet(req);
        Assert.assertEquals(stSet,testSet);

    }


    @Test
    public void testsetStSet() {
        MockHttpServletRequest req=new MockHttpServletRequest();
        ServerTicketCheckFilter checkFilter=new ServerTicketCheckFilter();
        // No set exists in the session yet, so setStSet creates it through getStSet and then adds
        // "test".
        checkFilter.setStSet(req,"test");
        Assert.assertEquals(true,((Set)req.getSession().getAttribute("st")).contains("test"));

    }

    @Test
    public void testIsNotContainSt() {
        MockHttpServletRequest req=new MockHttpServletRequest();
        ServerTicketCheckFilter checkFilter=new ServerTicketCheckFilter();
        Set<String> stSet=new HashSet<String>();
        stSet.add("test");
        req.getSession().setAttribute("st",stSet);
        // "test" is already in the stored set, so isNotContainSt must return false.
        Assert.assertEquals(false,checkFilter.isNotContainSt(req,"test"));
    }

    @Test
    public void testDoInternalFilter() throws IOException, ServletException, Exception {
        MockHttpServletRequest req=new MockHttpServletRequest();
        MockHttpServletResponse resp=new MockHttpServletResponse();
        MockFilterChain chain =new MockFilterChain();
        ServerTicketCheckFilter checkFilter=new ServerTicketCheckFilter();
        req.setParameter("st","test");
        // "test" is new to this session, so the filter removes the absent principal, records the
        // ticket, and passes the request on.
        checkFilter.doInternalFilter(req,resp,chain);
        Set<String> stSet=(Set)req.getSession().getAttribute("st");
        Assert.assertEquals(true,stSet.contains("test"));
        Assert.assertNotNull(chain.getRequest());
        Assert.assertNotNull(chain.getResponse());
    }
}
