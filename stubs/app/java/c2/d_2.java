// Stand-in for the consent SDK's request parameters (c2.d_2) and their builder (c2.d_2.a_2).
package c2;

public class d_2 {
    private d_2() {
    }

    /** Builder: {@code new d_2.a_2().a()}. */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
