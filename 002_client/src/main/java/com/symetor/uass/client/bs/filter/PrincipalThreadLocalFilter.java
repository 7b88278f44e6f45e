/*
 * Makes the logged-in Principal available to code running on the request thread. It reads the
 * Principal through the inherited getPrincipal and puts it into PrincipalHolder for the rest of
 * the chain.
 */
package com.symetor.uass.client.bs.filter;

import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.util.PrincipalHolder;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

//入口过滤器: 把登陆用户的用户信息,设置到当前线程变量中
public class PrincipalThreadLocalFilter extends AbstractConfigurationFilter {
	/**
	 * Declares its own logger, which hides the log field the parent filter provides.
	 */
	private Logger log = Logger.getLogger(getClass());
	@Override
	protected void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException, ServletException  {
		try {
			log.debug("获取会话中的Principal对象");
			Principal principal = getPrincipal(request);
			// With no logged-in user the holder is left untouched and the request still proceeds.
			if(principal!=null) {
				log.debug("Principal对象不为空:" + principal.toString());
				PrincipalHolder.setPrincipal(principal);
				log.debug("把Principal对象存入当前线程变量中");
			}
			log.debug("跳转到下一个过滤器!");
			chain.doFilter(request, response);
		}finally {
			log.debug("清除当前线程变量中的Principal对象");
			// Runs even when a later filter or servlet throws, so a reused container thread never
			// carries this principal into the next request it serves.
			PrincipalHolder.clear();
		}
	}

}
