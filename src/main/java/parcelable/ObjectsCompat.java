/*
 * Supplies static helpers for building toString text, combining hash codes and comparing two
 * possibly null objects. toStringHelper wraps an object in a ToStringHelper. Its add calls collect
 * name=value strings in call order, and its toString joins them after the object's simple class
 * name.
 */
package parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

public abstract class ObjectsCompat {

    public static final class ToStringHelper {
        private final Object instance;
        private final List valuePairs;

        /**
         * The marker parameter is never read, and toStringHelper passes null for it. A null obj
         * fails the non-null check before any field is set.
         */
        ToStringHelper(Object obj, ConstructorMarker marker) {
            Preconditions.checkNotNull(obj);
            this.instance = obj;
            this.valuePairs = new ArrayList();
        }

        public ToStringHelper add(String name, Object value) {
            Preconditions.checkNotNull(name);
            // The value is concatenated as is, so a null value appears as name=null.
            String pair = name + "=" + value;
            this.valuePairs.add(pair);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder toString = new StringBuilder(100);
            toString.append(this.instance.getClass().getSimpleName());
            toString.append('{');
            int size = this.valuePairs.size();
            for (int i = 0; i < size; i++){
                toString.append((String) this.valuePairs.get(i));
                if (i < size - 1) {
                    toString.append(", ");
                }
            }
            // Example: on a Foo, add("a", 1) then add("b", null) gives Foo{a=1, b=null}, and with
            // no pairs the result is Foo{}.
            return toString.append('}').toString();
        }
    }

    public static ToStringHelper toStringHelper(Object obj) {
        return new ToStringHelper(obj, null);
    }

    public static int hash(Object... values) {
        // Arrays.hashCode gives 0 for a null array, and its result depends on element order.
        return Arrays.hashCode(values);
    }

    /**
     * True when both are the same reference, including both null. Otherwise a non-null a decides
     * through its equals, and a null a with a non-null b gives false.
     */
    public static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a != null && a.equals(b)) {
            return true;
        }
        return false;
    }
}
