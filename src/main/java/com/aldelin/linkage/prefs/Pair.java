package com.aldelin.linkage.prefs;

/**
 * Container to ease passing around a tuple of two objects.
 */
class Pair<F, S> {
    /**
     * Key
     */
    public final F first;
    /**
     * Value
     */
    public final S second;

    /**
     * Pair constructor
     *
     * @param first  key
     * @param second value
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Check equality of another Pair
     *
     * @param o the other pair object
     * @return true if equal else otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<F, S> p;
        try {
            p = (Pair<F, S>) o;
        } catch (ClassCastException e) {
            return false;
        }

        // Throws NullPointerException if first or second is null.
        return first.equals(p.first) && second.equals(p.second);
    }

    /**
     * Returns the hash code of the first object
     *
     * @return The hash code
     */
    @Override
    public int hashCode() {
        // The combined result is computed and then thrown away; only first's hash is returned.
        // Equal pairs still hash equally.
        int result = 17;
        result = 31 * result + first.hashCode();
        result = 31 * result + second.hashCode();
        return first.hashCode();
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
