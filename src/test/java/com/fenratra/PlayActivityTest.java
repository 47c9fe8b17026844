/*
 * Drives the play screen under Robolectric with animations paused, so every timed step of a move
 * is observed by moving the main looper forward in 10 ms slices. Each test opens a fresh activity,
 * after saving settings first when it needs them, writes pit counts straight into the pit views,
 * taps a pit and reads the fourteen counts back as one space-separated string. The checks cover
 * sowing timing and tick sounds, extra turns, captures, wrap-around, the CPU's choice at each
 * difficulty, end of game and restart, the ad after a game ends, back press, and the saved stone
 * count and speed.
 */
package com.fenratra;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The play screen as the manifest and layout join it, on a normal tick of 1000 ms unless a test
 * saves other settings: a tap reaches the pit in 650 ms, stone k drops at 650 + (k - 1) * 1000
 * and shows half a tick later, and the tick after the last stone ends the move.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Set by every open(), so a test that opens again reads the newest screen from then on.
     */
    private playActivity activity;

    @Before
    public void pauseAnimations() {
        // Animations then run on the test's clock instead of jumping it to their end.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The 100 ms idle lets work posted during setup run before the window gains focus; move
     * timings in the tests count from when open() returns.
     */
    private void open() {
        ActivityController<playActivity> controller = Robolectric.buildActivity(playActivity.class).setup();
        idle(100);
        activity = controller.windowFocusChanged(true).get();
    }

    /** Saves on the settings screen, clicking the given radio buttons first. */
    private void save(int... choices) {
        // A fresh settings screen is built for each call; the play screen opened next starts with
        // the saved stones, as playFollowsSavedStonesAndSpeed shows.
        SettingsActivityTest.saveWith(Robolectric.buildActivity(settingsActivity.class).setup().get(), choices);
    }

    /** In steps of 10 ms, as a paused choreographer holds posted tasks until its next frame. */
    private void idle(long millis) {
        // idle(1200) makes 120 steps; a value that is not a multiple of 10 rounds up, so idle(5)
        // still runs one 10 ms step, and zero runs none.
        for (long step = 0; step < millis; step += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private TextView pit(int tag) {
        // Pits are found by the string tags "1" to "14" inside touchView; a missing tag gives null
        // and fails at the caller.
        return (TextView) activity.touchView.findViewWithTag(String.valueOf(tag));
    }

    /** Tags 1 to 14 in order. */
    private String board() {
        StringBuilder counts = new StringBuilder();
        for (int tag = 1; tag <= 14; tag++) {
            // A space goes before every count but the first, which is the format setBoard splits.
            counts.append(tag > 1 ? " " : "").append(pit(tag).getText());
        }
        return counts.toString();
    }

    private void setBoard(String counts) {
        // Needs at least 14 counts or count[tag - 1] throws; moves played afterwards start from
        // these counts, as the later assertions show.
        String[] count = counts.split(" ");
        for (int tag = 1; tag <= 14; tag++) {
            pit(tag).setText(count[tag - 1]);
        }
    }

    private boolean dotOnPlayerSide() {
        View board = activity.findViewById(R.id.blackBoy);
        // On the player's side means the dot's bottom edge sits exactly on the bottom of the board
        // view; any other position counts as the CPU's side.
        return activity.dot.getY() + activity.dot.getHeight() == board.getBottom();
    }

    private ShadowSoundPool sounds() {
        return shadowOf(activity.sp);
    }

    /** The player's last stone goes into store 7 and empties the player's row: a 31 to 6 win. */
    private void winInOneMove() {
        // The stone lands in store 7 (30 + 1 = 31), pits 1 to 6 are then empty, and the CPU's six
        // single stones are swept into store 14 for 6; 2000 ms covers the 650 ms reach plus one
        // tick.
        setBoard("0 0 0 0 0 1 30 1 1 1 1 1 1 0");
        pit(6).performClick();
        idle(2000);
    }

    private String winningText() {
        return ((TextView) activity.findViewById(R.id.winningTxt)).getText().toString();
    }

    @Test
    public void opensWithTheHandOverPit1OnThePlayersTurn() {
        open();
        idle(1000);

        assertEquals("4 4 4 4 4 4 0 4 4 4 4 4 4 0", board());
        int[] pit1 = new int[2];
        activity.first4.getLocationOnScreen(pit1);
        // Centred over pit 1: a pit at x 100 and 80 wide with a hand 40 wide gives 100 + 20 = 120;
        // the 0.5 tolerance allows float positions.
        assertEquals(pit1[0] + (activity.first4.getWidth() - activity.hand.getWidth()) / 2, activity.hand.getX(), 0.5);
        // The hand's bottom edge touches the pit's top edge.
        assertEquals(pit1[1] - activity.hand.getHeight(), activity.hand.getY(), 0.5);
        assertTrue(dotOnPlayerSide());
    }

    @Test
    public void playerMoveSowsOneStoneATickWithATickSound() {
        open();
        pit(1).performClick();

        // Stone 1 shows at 650 + 500 = 1150 ms, before the 1200 mark; stone 2 shows at 2150 ms,
        // before 2200; stone 4 shows at 4150 ms, before 4200, with one tick for each of the four
        // stones.
        idle(1200);
        assertEquals("0 5 4 4 4 4 0 4 4 4 4 4 4 0", board());
        idle(1000);
        assertEquals("0 5 5 4 4 4 0 4 4 4 4 4 4 0", board());
        idle(2000);
        assertEquals("0 5 5 5 5 4 0 4 4 4 4 4 4 0", board());
        assertEquals(4, sounds().getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void tapOnEmptyPitDoesNothing() {
        open();
        setBoard("4 0 4 4 4 4 0 4 4 4 4 4 4 0");
        pit(2).performClick();
        // 5000 ms is long past any move's timing, so an unchanged board and a hidden overlay show
        // that the tap was ignored.
        idle(5000);

        assertEquals("4 0 4 4 4 4 0 4 4 4 4 4 4 0", board());
        assertEquals(View.GONE, activity.overlay.getVisibility());
        assertFalse(sounds().wasResourcePlayed(R.raw.tick));
    }

    @Test
    public void lastStoneInOwnStoreGivesAnotherMove() {
        open();
        // Pit 3's four stones go to 4, 5, 6 and store 7; after 10000 ms the dot is still on the
        // player's side, so the turn stayed.
        pit(3).performClick();
        idle(10000);

        assertEquals("4 4 0 5 5 5 1 4 4 4 4 4 4 0", board());
        assertEquals(View.GONE, activity.overlay.getVisibility());
        assertTrue(dotOnPlayerSide());
    }

    @Test
    public void captureTakesTheOppositePitAndHandsTheTurnOver() {
        open();
        setBoard("1 0 4 4 4 4 0 4 4 4 4 9 4 0");
        // The one stone lands in empty pit 2, whose opposite pit is 12 (2 + 12 = 14); 9 + 1 = 10
        // goes to store 7.
        pit(1).performClick();
        idle(4000);

        assertEquals("0 0 4 4 4 4 10 4 4 4 4 0 4 0", board());
        assertFalse(dotOnPlayerSide());
    }

    @Test
    public void sowingWrapsFromStore14ToPit1ThroughBothStores() {
        open();
        setBoard("4 4 4 4 4 10 0 4 4 4 4 4 4 0");
        // Ten stones fill pits 7 to 14, which is eight, then pits 1 and 2; the CPU's store 14
        // receives one, and the last stone lands in a non-empty pit, so nothing is captured.
        pit(6).performClick();
        idle(11000);

        assertEquals("5 5 4 4 4 0 1 5 5 5 5 5 5 1", board());
    }

    @Test
    public void hardCpuMovesAgainAfterStore14ThenCapturesIntoIt() {
        save(R.id.hard);
        open();
        setBoard("4 0 0 0 1 4 0 4 0 0 0 1 1 0");
        // Pit 5's single stone lands in pit 6, which already holds 4, so there is no capture and
        // the turn passes; store 14 ends at 1 + (4 + 1) = 6.
        pit(5).performClick();
        idle(8000);

        // 13 ends in store 14, then 12 ends in the emptied 13 and takes pit 1 with it.
        assertEquals("0 0 0 0 0 5 0 4 0 0 0 0 0 6", board());
        assertEquals(View.GONE, activity.overlay.getVisibility());
        assertTrue(dotOnPlayerSide());
    }

    @Test
    public void cpuPicksByDifficulty() {
        open();
        setBoard("4 4 4 4 4 4 0 0 0 0 3 0 0 0");
        // Pit 11 is the CPU's only non-empty pit, so the expected answer does not depend on how
        // easy picks among legal pits.
        assertEquals(11, activity.getEasyMove());

        // 8 ends in store 14; 12 ends in the empty 13, across from pit 1.
        setBoard("4 4 4 4 4 4 0 6 4 4 4 1 0 0");
        // Pit 8's six stones reach 9 to 14; medium takes that extra turn while hard takes the
        // capture of pit 1's four stones instead.
        assertEquals(8, activity.getMediumMove());
        assertEquals(12, activity.getHardMove());
    }

    @Test
    public void gameEndSweepsTheRestAndRestartsOnTap() {
        open();
        winInOneMove();

        assertEquals("0 0 0 0 0 0 31 0 0 0 0 0 0 6", board());
        assertEquals("YOU WIN!", winningText());
        assertTrue(sounds().wasResourcePlayed(R.raw.win));

        // Tapping the message finishes this screen and starts playActivity again for a new game.
        activity.findViewById(R.id.winningTxt).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(playActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameEndNamesTheLoserOrADraw() {
        open();
        // The CPU's row is empty, so the game ends: 1 + 2 + 3 = 6 joins store 7 for 10, which
        // loses to 20, and no win sound plays.
        setBoard("1 2 3 0 0 0 4 0 0 0 0 0 0 20");
        assertTrue(activity.checkIfGameEnded());
        assertEquals("0 0 0 0 0 0 10 0 0 0 0 0 0 20", board());
        assertEquals("YOU LOSE!", winningText());
        assertFalse(sounds().wasResourcePlayed(R.raw.win));

        // Here the player's row is empty, so the CPU's 6 remaining stones go to store 14: 10
        // against 10 is a draw.
        setBoard("0 0 0 0 0 0 10 1 2 3 0 0 0 4");
        assertTrue(activity.checkIfGameEnded());
        assertEquals("IT'S A DRAW!", winningText());
    }

    @Test
    public void adShowsASecondAfterTheGameEndsAndANewOneIsRequested() {
        open();
        // Swapping in the spy records every later call the activity makes on its ad.
        InterstitialAd ad = spy(activity.mInterstitialAd);
        activity.mInterstitialAd = ad;
        winInOneMove();
        verify(ad, never()).show();

        // One more second after the win brings the ad up, and a fresh load request follows.
        idle(1000);
        verify(ad).show();
        verify(ad).loadAd(any());
    }

    @Test
    public void soundOffPlaysNoTickAndNoWinSound() {
        // With sound off the game still plays out and shows the win, but neither the tick nor the
        // win sound plays.
        save(R.id.soundoff);
        open();
        winInOneMove();

        assertEquals("YOU WIN!", winningText());
        assertFalse(sounds().wasResourcePlayed(R.raw.tick));
        assertFalse(sounds().wasResourcePlayed(R.raw.win));
    }

    @Test
    public void backClosesThePlayScreenAndStopsTheMove() {
        open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Back while stones are being sown, then while the hand is still on its way to the pit.
        open();
        pit(1).performClick();
        idle(1200);
        // Back after the first stone has shown: waiting 5000 more ms sows nothing further.
        activity.onBackPressed();
        idle(5000);
        assertEquals("0 5 4 4 4 4 0 4 4 4 4 4 4 0", board());

        open();
        pit(2).performClick();
        // Back straight after the tap, before the 650 ms reach ends: no stone is taken from pit 2.
        activity.onBackPressed();
        idle(5000);
        assertEquals("4 4 4 4 4 4 0 4 4 4 4 4 4 0", board());
    }

    @Test
    public void playFollowsSavedStonesAndSpeed() {
        save(R.id.n7, R.id.fast);
        open();
        assertEquals("7 7 7 7 7 7 0 7 7 7 7 7 7 0", board());

        // At 500 ms a tick, stones show at 900 and 1400 ms after the tap.
        pit(1).performClick();
        // The reach to the pit stays 650 ms at the fast speed, so 650 + 250 = 900, and the next
        // stone shows 500 ms later.
        idle(1000);
        assertEquals("0 8 7 7 7 7 0 7 7 7 7 7 7 0", board());
        idle(500);
        assertEquals("0 8 8 7 7 7 0 7 7 7 7 7 7 0", board());
    }
}
