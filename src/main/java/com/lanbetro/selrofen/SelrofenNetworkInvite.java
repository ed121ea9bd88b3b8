package com.lanbetro.selrofen;

/**
 * A network the user belongs to or is invited to: its ID, name, last modification (or version),
 * image and the aliases of its admins. The image and admins may be null.
 */
public class SelrofenNetworkInvite {

    private final String network;
    private final String name;
    private final long modified;
    private final byte[] image;
    private final String[] admins;

    public SelrofenNetworkInvite(String network, String name, Long modified, byte[] image, String[] admins) {
        this.network = network;
        this.name = name;
        this.modified = modified != null ? modified : 0L;
        this.image = image;
        this.admins = admins;
    }

    public String getNetwork() {
        return network;
    }

    public String getName() {
        return name;
    }

    public long getModified() {
        return modified;
    }

    public byte[] getImage() {
        return image;
    }

    public String[] getAdmins() {
        return admins;
    }
}
