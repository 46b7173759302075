// Stand-in for QQ sign-in: no registry serves the QQ SDK, so a sign-in always ends with an error.
package qq;

import android.app.Activity;
import android.content.Context;

public class QqLoginManager {

    private static final QqLoginManager INSTANCE = new QqLoginManager();

    private QqLoginListener listener;

    public static QqLoginManager getInstance() {
        return INSTANCE;
    }

    public QqLoginManager setListener(QqLoginListener listener) {
        this.listener = listener;
        return this;
    }

    public void login(Activity activity) {
        listener.onError("QQ sign-in is not available");
    }

    public void start(Activity activity) {
        login(activity);
    }

    public QqLoginManager getClient() {
        return this;
    }

    /** Nothing to sign out of: no QQ session is ever opened. */
    public void logout(Context context) {
    }
}
