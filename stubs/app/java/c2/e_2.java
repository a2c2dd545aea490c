// Stand-in for the consent SDK's form error (c2.e_2): carries the error message.
package c2;

public class e_2 {
    private final String message;

    public e_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
