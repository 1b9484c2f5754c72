/*
 * Holds two strings fixed at construction; only the first has a getter.
 */
package billing;

public final class StringPair {
    private final String first;
    private final String second;

    /* package */ StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }
}
