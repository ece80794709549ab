package org.cocos2dx.cpp;

import android.os.Bundle;

/**
 * The game's activity, the one Android launches: SocialImplActivity made concrete.
 */
public class GameActivity extends SocialImplActivity {
    private static GameActivity instance;

    public static GameActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
