/*
 * Activity whose createDelegate gives ProxyActivity a new MainFragment to host as its screen.
 */
package com.lorvotra.lovechat;

import com.lorvotra.lovechat.base.ProxyActivity;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.fragment.MainFragment;

public class MainActivity extends ProxyActivity {

    @Override
    public RainBowDelagate createDelegate() {
        return new MainFragment();
    }
}
