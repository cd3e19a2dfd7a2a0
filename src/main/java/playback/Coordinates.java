/*
 * Immutable pair of float coordinates that implements RawPoint and compares by value.
 */
package playback;

import activity.RawPoint;

public final class Coordinates implements RawPoint {
    public final float x;
    public final float y;

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float x() {
        return x;
    }

    @Override
    public float y() {
        return y;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Coordinates)) {
            return false;
        }
        Coordinates coordinates = (Coordinates) other;
        // Float.compare, rather than ==, treats NaN as equal to itself and keeps 0.0f apart from
        // -0.0f. This matches Float.hashCode, so equal objects hash alike.
        if (Float.compare(x, coordinates.x) != 0) {
            return false;
        }
        return Float.compare(y, coordinates.y) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines the two as 31 times hash(x) plus hash(y).
        int result = Float.hashCode(x) * 31;
        return Float.hashCode(y) + result;
    }

    @Override
    public final String toString() {
        return "Coordinates(x=" + x + ", y=" + y + ")";
    }
}
