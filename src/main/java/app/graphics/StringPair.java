/*
 * Mutable pair of strings with null-aware equality, an XOR hash, and "Pair{first second}" as its
 * text form.
 */
package app.graphics;

public final class StringPair {
    public String first;
    public String second;

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof StringPair)) {
            return false;
        }
        final StringPair pair = (StringPair)o;
        final Object otherFirst = pair.first;
        // Either field may be null; two nulls match, but a null never matches a non-null.
        if (otherFirst != this.first && (otherFirst == null || !otherFirst.equals(this.first))) {
            return false;
        }
        final Object otherSecond = pair.second;
        return otherSecond == this.second || otherSecond != null && otherSecond.equals(this.second);
    }

    @Override
    public final int hashCode() {
        final String first = this.first;
        int hashCode = 0;
        int hashCode2;
        if (first == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = first.hashCode();
        }
        final String second = this.second;
        if (second != null) {
            hashCode = this.second.hashCode();
        }
        // With XOR, ("a","b") and ("b","a") hash alike, and any pair with equal fields hashes to
        // 0; changing a field after the pair is used as a hash key makes it impossible to find.
        return hashCode2 ^ hashCode;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Pair{");
        // String.valueOf shows a null field as "null".
        sb.append(String.valueOf(this.first));
        sb.append(" ");
        sb.append(String.valueOf(this.second));
        sb.append("}");
        return sb.toString();
    }
}
