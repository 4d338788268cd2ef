// Stand-in for the AWS SDK: the region names the game uses.
package com.amazonaws.regions;

public enum Regions {
    EU_CENTRAL_1
}
