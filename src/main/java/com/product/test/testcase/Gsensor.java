/*
 * Holds the three raw g-sensor axes of one reading as public mutable ints, which the getters
 * return unchanged.
 */
package com.product.test.testcase;

/** Raw g-sensor axes, filled by GsensorNative.GetX. */
public class Gsensor {
    public int x;
    public int y;
    public int z;

    public Gsensor(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
