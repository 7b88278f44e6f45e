package com.symetor.uass.utils.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class NetUtils 
{
    /**
     * 获取本机第一个IP，没有时返回127.0.0.1
     * @throws SocketException
     */
    public static String getOneLocalIpAddress() throws SocketException
    {
		Set<String> ips = getLocalIpAddresses();
		if (ips.isEmpty())
		{
			return "127.0.0.1";
		}
		else
		{
			// The set is a HashSet, so the "first" address follows hash order, not interface
			// order.
			return (String)ips.toArray()[0];
		}
    }
    /**
     * 获取本机所有非127.0.0.1的IPv4地址
     * @throws SocketException
     */
    public static Set<String> getLocalIpAddresses() throws SocketException
    {
		Set<String> ipSet = new HashSet<String>();
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); 
    	while (interfaces.hasMoreElements())
    	{
    		NetworkInterface net = interfaces.nextElement();
    		Enumeration<InetAddress> addresses = net.getInetAddresses();
    		while (addresses.hasMoreElements())
    		{
    			InetAddress address = addresses.nextElement();
    			if (address instanceof Inet4Address)
    			{
    				String ip = address.getHostAddress();
    				if (!"127.0.0.1".equalsIgnoreCase(ip))
    				{
    					ipSet.add(ip);
    				}
    			}
    			
    		}
    	}
    	return ipSet;
    }
    
	public static void checkDeployServerIp(String ip) throws SocketException 
	{
		Set<String> localIps = NetUtils.getLocalIpAddresses();
		if (!localIps.contains(ip))
		{ 
			throw new RuntimeException(ip + ":不是本机的IP地址");
		}
	}
 
}
