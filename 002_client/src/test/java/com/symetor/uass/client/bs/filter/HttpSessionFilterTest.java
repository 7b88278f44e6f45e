/*
 * Unit tests for HttpSessionFilter that call its steps directly with Spring mock servlet objects.
 * CheckSession, Config and ServiceTicketValiator are Mockito/PowerMock stubs, and the static
 * CommonUtils is replaced as a whole. A MockFilterChain records the request and response it is
 * given, so non-null values mean the filter passed the request on, and nulls mean it stopped.
 * PowerMockRunner with @PrepareForTest is what makes the static stubbing possible. The ignored
 * packages stay with the system class loader to avoid class-loading clashes.
 */
package com.symetor.uass.client.bs.filter;

import com.symetor.uass.client.MockServlet31Request;
import com.symetor.uass.client.bs.CheckSession;
import com.symetor.uass.client.bs.conf.Config;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.util.CommonUtils;
import com.symetor.uass.client.bs.validation.ServiceTicketValiator;
import com.symetor.uass.utils.WebUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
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
public class HttpSessionFilterTest {


    @Test
    public void testWithDefaultSessionCheckIsTrue() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        MockHttpServletResponse resp = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        // The stub answers true only for these exact req and resp objects.
        CheckSession checkSession = mockWithSessionCheckIsTrue(req, resp);
        HttpSessionFilter sessionFilter = new HttpSessionFilter();
        sessionFilter.setDefaultCheckSession(checkSession);
        sessionFilter.doInternalFilter(req, resp, chain);
        Assert.assertNotNull(chain.getRequest());
        Assert.assertNotNull(chain.getResponse());
    }

    @Test
    public void testWithCustomSessionCheckIsTrue() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        MockHttpServletResponse resp = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        // The default check says no and the custom check says yes, yet the test expects the
        // request to be passed on. The custom check therefore has to decide the outcome.
        CheckSession defCheckSession = mockWithSessionCheckIsFalse(req, resp);
        CheckSession customCheckSession = mockWithSessionCheckIsTrue(req, resp);
        HttpSessionFilter sessionFilter = new HttpSessionFilter();
        sessionFilter.setDefaultCheckSession(defCheckSession);
        sessionFilter.setCustomCheckSession(customCheckSession);
        Config config = PowerMockito.mock(Config.class);
        Mockito.when(config.getCustomCheckSession()).thenReturn(customCheckSession);
        // The field is set directly because the test sits in the filter's package; the stub's
        // getCustomCheckSession returns the same custom check.
        sessionFilter.config = config;
        sessionFilter.setCustomCheckSession(customCheckSession);
        sessionFilter.doInternalFilter(req, resp, chain);
        Assert.assertNotNull(chain.getRequest());
        Assert.assertNotNull(chain.getResponse());
    }

    @Test
    public void testNoExistedSTByGet() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // For a GET without a ticket, the test expects a redirect to "testUrl". That value comes
        // back only if constructRedirectUrl is called with req and four nulls; any other arguments
        // get the mock's default of null.
        req.setMethod("get");
        MockConstructRedirectUrl(req);
        HttpSessionFilter sessionFilter = new HttpSessionFilter();
        sessionFilter.config = mockConfig();
        sessionFilter.handleNotExistedST(req, resp);

        Assert.assertEquals("testUrl", resp.getRedirectedUrl());

    }

    @Test
    public void testNoExistedSTByPost() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // For a POST without a ticket, the same setup must not redirect.
        req.setMethod("post");
        MockConstructRedirectUrl(req);
        HttpSessionFilter sessionFilter = new HttpSessionFilter();
        sessionFilter.config = mockConfig();
        sessionFilter.handleNotExistedST(req, resp);
        Assert.assertNull(resp.getRedirectedUrl());

    }

    @Test
    public void testValidateStSuccess() throws Exception {
        MockHttpServletRequest req = new MockServlet31Request("", "");
        MockHttpServletResponse resp = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        HttpSessionFilter sessionFilter = new HttpSessionFilter();
        sessionFilter.config = mockConfig();
        // The parameter must be set before MockStValidateTrue runs, because that helper reads it
        // to build its stub.
        req.setParameter("st", "st");
        ServiceTicketValiator serviceTicketValiator = MockStValidateTrue(req);
        sessionFilter.setServiceTicketValiator(serviceTicketValiator);

        sessionFilter.handleExistedST(req, resp, chain);
        // The validator returns return code "1000", and the test expects that principal stored
        // under "principal" with the request passed on.
        Assert.assertEquals("1000", ((Principal) req.getSession().getAttribute("principal")).getReturnCode());
        Assert.assertNotNull(chain.getRequest());
        Assert.assertNotNull(chain.getResponse());

    }

    @Test
    public void testValidateStFailure() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        MockHttpServletResponse resp = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        HttpSessionFilter sessionFilter = new HttpSessionFilter();
        sessionFilter.config = mockConfig();
        req.setParameter("st", "st");
        ServiceTicketValiator serviceTicketValiator = MockStValidateFalse(req);
        sessionFilter.setServiceTicketValiator(serviceTicketValiator);
        // With return code "9999", the chain is never called, so it holds no request or response.
        sessionFilter.handleExistedST(req, resp, chain);
        Assert.assertNull(chain.getRequest());
        Assert.assertNull(chain.getResponse());

    }


    private CheckSession mockWithSessionCheckIsTrue(HttpServletRequest req, HttpServletResponse resp) {
        CheckSession checkSession = PowerMockito.mock(CheckSession.class);
        Mockito.when(checkSession.ckeckLogin(req, resp)).thenReturn(true);
        return checkSession;
    }

    private Config mockConfig() {
        Config config = PowerMockito.mock(Config.class);
        // The key is stubbed to null, which matches the null third argument expected by the
        // validator stubs below.
        Mockito.when(config.getSecurityKey()).thenReturn(null);
        return config;

    }

    private CheckSession mockWithSessionCheckIsFalse(HttpServletRequest req, HttpServletResponse resp) {
        CheckSession checkSession = PowerMockito.mock(CheckSession.class);
        Mockito.when(checkSession.ckeckLogin(req, resp)).thenReturn(false);
        return checkSession;
    }

    private void MockConstructRedirectUrl(HttpServletRequest req) {
        // mockStatic replaces every static method of CommonUtils for this test, so any unstubbed
        // one returns null, false or zero.
        PowerMockito.mockStatic(CommonUtils.class);
        PowerMockito.when(CommonUtils.constructRedirectUrl(req, null, null, null, null)).thenReturn("testUrl");
    }

    private ServiceTicketValiator MockStValidateTrue(HttpServletRequest req) throws Exception {
        ServiceTicketValiator serviceTicketValiator = PowerMockito.mock(ServiceTicketValiator.class);
        Principal principal = new Principal();
        principal.setReturnCode("1000");
        // Both the ticket and WebUtil.getRemoteIP(req) are read now, so the stub matches only when
        // the filter later passes those same values.
        Mockito.when(serviceTicketValiator.validate(req.getParameter("st"), WebUtil.getRemoteIP(req), null)).thenReturn(principal);
        return serviceTicketValiator;
    }

    private ServiceTicketValiator MockStValidateFalse(HttpServletRequest req) throws Exception {
        ServiceTicketValiator serviceTicketValiator = PowerMockito.mock(ServiceTicketValiator.class);
        Principal principal = new Principal();
        principal.setReturnCode("9999");
        Mockito.when(serviceTicketValiator.validate(req.getParameter("st"), WebUtil.getRemoteIP(req), null)).thenReturn(principal);
        return serviceTicketValiator;
    }
}
