package com.rentelin.puzzleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void startLaunchesTheGame() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rentelin.puzzleblast");
        assertEquals(Puzzleblast.class.getName(), launch.getComponent().getClassName());
        Puzzleblast game = Robolectric.buildActivity(Puzzleblast.class, launch).setup().get();
        assertSame(game, Puzzleblast.getSharedInstance());
        assertEquals(CmgameApplication.class, game.getApplication().getClass());
    }
}
