/*
 * Holds a TTL, an autoshred setting and a network string, set once by the constructor and only
 * read afterwards.
 */
package com.lanbetro.selrofen;

public class SelrofenLoginEnvInfo {

	private int ttl, autoshred;
	private String network;
	
	public SelrofenLoginEnvInfo(int ttl, int autoshred, String network)
	{
		this.ttl = ttl;
		this.autoshred = autoshred;
		this.network = network;
	}

	public int getTTL() { return ttl; }
	public int getAutoshred() { return autoshred; }
	public String getNetwork() { return network; }
}
