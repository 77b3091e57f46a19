// Stand-in for the offer wall sdv.jdw.pgm.os.e_2 (obfuscated third-party SDK, not served by any
// registry): a(userId) keeps the user id, f() would show the offer wall and here shows nothing.
package sdv.jdw.pgm.os;

import android.content.Context;

public class e_2 {

    private static e_2 instance;

    private String userId;

    public static synchronized e_2 a(Context context) {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public void a(String userId) {
        this.userId = userId;
    }

    public void f() {
    }
}
