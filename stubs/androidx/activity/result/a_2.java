/*
 * Stand-in for the minified androidx string helper a_2: b joins its two strings.
 */
package androidx.activity.result;

public final class a_2 {
    public static String b(String first, String second) {
        return first + second;
    }
}
