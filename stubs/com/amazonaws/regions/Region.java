// Stand-in for the AWS SDK: a region a client is set to.
package com.amazonaws.regions;

public class Region {
    private Region() {
    }

    public static Region getRegion(Regions region) {
        return new Region();
    }
}
