/* Stand-in for the Facebook SDK's FacebookCallback (obfuscated e0.o_2). */
package e0;

public interface o_2<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(r_2 error);
}
