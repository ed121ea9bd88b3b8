/*
 * Pairs the encLocalData and keyToCacheData byte arrays, set only by the constructor and handed
 * back by reference from the getters.
 */
package com.lanbetro.selrofen;

public class SelrofenPasswordCache
{
    private byte[] encLocalData;
    private byte[] keyToCacheData;

    public SelrofenPasswordCache(byte[] encLocalData, byte[] keyToCacheData)
    {
        this.encLocalData    = encLocalData;
        this.keyToCacheData  = keyToCacheData;
    }

    public byte[] getEncLocalData()
    {
        return encLocalData;
    }

    public byte[] getKeyToCacheData()
    {
        return keyToCacheData;
    }
}
