/*
 * Orders two possibly null comparables with null first; identical references, including two nulls,
 * give 0, and otherwise left's compareTo decides.
 */
package util;

class ComparableUtils  {
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<?>> int compareNullable(T left, T right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        return ((Comparable<Object>) left).compareTo(right);
    }
}
