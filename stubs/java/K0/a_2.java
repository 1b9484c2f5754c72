/* Stand-in for the Facebook SDK's Sharer.Result (obfuscated K0.a_2). */
package K0;

public class a_2 {

    public final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }
}
