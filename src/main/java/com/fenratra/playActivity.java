/*
 * Runs a sowing board game between the player and the computer on text views tagged "1" to "14".
 * Tags 1-6 are the player's pits, 7 the player's store, 8-13 the computer's pits and 14 its store,
 * and each view's text is its stone count, so the board text itself is the game state, read back
 * with Integer.valueOf. A tap or a computer choice goes through navigateToCardToPlay, which
 * animates a hand grabbing the pit, and then startPlayerMove, whose timer drops one stone per tick
 * into the next tag, wrapping from 14 to 1. When the stones run out, that code decides between a
 * free turn for landing in one's own store, a capture through rule2, or a hand-over via
 * playComputer or back to the player, with checkIfGameEnded run before each hand-over.
 * isPlayerTurn, speedG and the overlay are shared by all these steps and the posted delays between
 * them.
 */
package com.fenratra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class playActivity extends Activity {

    MediaPlayer mp;
    /**
     * Plays both short effects; tickID and winID are the handles returned by load and later passed
     * to play.
     */
    SoundPool sp;
    /**
     * Only set from Lollipop on, where a SoundPool is built through a builder rather than
     * constructed.
     */
    SoundPool.Builder sp21;
    int tickID, winID;

    /**
     * Shown once a game ends, and reloaded after every close.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Reference pit: its width and height set the hand's offsets from any pit, and the hand
     * returns to it whenever the player is to move.
     */
    TextView first4 = null;
    ImageView hand = null;
    /**
     * Parent of all tagged pit views; every findViewWithTag lookup goes through it.
     */
    RelativeLayout touchView = null;
    /**
     * overlay is raised while a move or the computer's turn runs and hidden when the player may
     * tap again; dot marks whose turn it is; thinking shows during the computer's pause.
     */
    ImageView overlay = null, dot = null, thinking = null;
    /**
     * Measured in onWindowFocusChanged because views have no size in onCreate; handHeight is both
     * the offset that puts the hand just above a pit and the depth of its grab dip.
     */
    int cardWidth = 0, handWidth = 0, handHeight = 0;

    /**
     * isPlayerTurn picks the hand offsets, the capture pit range and who moves next, both in the
     * sowing timer and in rule2.
     */
    boolean isPlayerTurn = true, soundsEnabled = true;
    /**
     * Read in playComputer: "easy" and "medium" select those strategies, and any other value
     * selects the hard one.
     */
    String difficulty = "easy";
    /**
     * Kept in a field so onBackPressed can stop a sowing in progress.
     */
    CountDownTimer waitTimer = null;

    /**
     * Step time in ms: one stone drops per speedG, while hand moves, delayed text updates and
     * rule2's stages each take speedG/2; setSettings sets 1000 or 500.
     */
    int speedG = 1000;

    /**
     * Sets up the sounds, the full-screen layout, the ad and the view references, then applies
     * saved settings.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches allow five streams at once; older versions pass the music stream to the
        // constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sp21 = new SoundPool.Builder();
            sp21.setMaxStreams(5);
            sp = sp21.build();
        }
        else {
            sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        tickID = sp.load(this, R.raw.tick, 1);
        winID = sp.load(this, R.raw.win, 1);
        mp = MediaPlayer.create(getApplicationContext(), R.raw.tick);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Loading a fresh ad as soon as one closes keeps one ready, since checkIfGameEnded shows
        // it only if it has loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


        first4 = (TextView) findViewById(R.id.first4);
        hand = (ImageView) findViewById(R.id.hand);
        touchView = (RelativeLayout) findViewById(R.id.touchView);
        overlay = (ImageView) findViewById(R.id.overlay);
        thinking = (ImageView) findViewById(R.id.thinking);

        touchView.setKeepScreenOn(true);

        dot = (ImageView) findViewById(R.id.activeBtn);

        // Must run after the views are found, because it writes the starting stone counts into the
        // pit views.
        setSettings();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sizes are read here because they are only known after layout; the hand is then parked on the
     * reference pit as tag "1", above it, and the turn dot is placed. This runs on every focus
     * change, whether focus is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int loc[] = new int[2];
        first4.getLocationOnScreen(loc);
        cardWidth = first4.getWidth();
        handWidth = hand.getWidth();
        handHeight = hand.getHeight();

        placeHand(loc[0], loc[1], "1");

        setDot(isPlayerTurn);
    }

    /**
     * Tags "1" to "6" use the upright image with its bottom at the pit's top; any other tag uses
     * the other image just below the pit. x is shifted to centre the hand using the reference pit
     * width; for example, a pit width of 100 and a hand width of 40 give x + 30.
     */
    protected void placeHand(int x, int y, String tagID) {

        if (tagID.equals("1") || tagID.equals("2") || tagID.equals("3") || tagID.equals("4")
                || tagID.equals("5") || tagID.equals("6")) {
            hand.setImageResource(R.drawable.hand);
            y = y - handHeight;
        }
        else {
            hand.setImageResource(R.drawable.handseedha);
            y = y + first4.getHeight();
        }

        x = x + (first4.getWidth()/2 - hand.getWidth()/2);
        hand.animate().x(x).y(y).setDuration(speedG/2);
    }

    public void onCardTap(View v) {
        TextView card = (TextView) v;

        // A pit showing "0" never starts a move; any other tap counts as the player's move and
        // raises the overlay.
        if(!card.getText().toString().equals("0")) {
            isPlayerTurn = true;
            navigateToCardToPlay(card);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The image follows the pit's side, while the vertical offset follows whose turn it is.
     * Timing: a 200 ms move, the grab image at 250 ms, a 200 ms dip, a 200 ms rise, then
     * startPlayerMove 200 ms after that.
     */
    public void navigateToCardToPlay(TextView v) {
        final int loc[] = new int[2];
        v.getLocationOnScreen(loc);

        String t = v.getTag().toString();
        boolean playerPit = false;
        if(t.equals("1") || t.equals("2") || t.equals("3") || t.equals("4")
                || t.equals("5") || t.equals("6")) {
            hand.setImageResource(R.drawable.hand);
            playerPit = true;
        }
        else {
            hand.setImageResource(R.drawable.handseedha);
        }

        int y = loc[1];
        // The dip moves the hand toward the pit: down by handHeight from above during the player's
        // turn, up by the same amount from below during the computer's.
        int dip = handHeight;
        if(isPlayerTurn) {
            y = y - handHeight;
        }
        else {
            y = y + first4.getHeight();
            dip = -dip;
        }

        hand.animate().x(loc[0]).y(y).setDuration(200);

        // Final copies so the posted runnables can read them.
        final boolean handAbove = playerPit;
        final int handY = y, handDip = dip;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(handAbove) {
                    hand.setImageResource(R.drawable.handgrabbed);
                }
                else {
                    hand.setImageResource(R.drawable.handgrabbedseedha);
                }
                hand.animate().y(handY+handDip).setDuration(200);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hand.animate().y(handY).setDuration(200);
                        if(handAbove) {
                            hand.setImageResource(R.drawable.handgrabbed);
                        }
                        else {
                            hand.setImageResource(R.drawable.handgrabbedseedha);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startPlayerMove(v);
                            }
                        }, 200);
                    }
                }, 200);
            }
        }, 250);
    }

    public void startPlayerMove(final View v) {
        // Posted runnables can still fire after the activity finishes, for example after back or a
        // restart, so a late call does nothing.
        if(isFinishing()) {
            return;
        }
        overlay.setVisibility(View.VISIBLE);
        final TextView t = (TextView) v;
        // The count is read before the pit is cleared; the source pit goes to "0" at once, not on
        // a delay.
        int cardPoints = Integer.valueOf(t.getText().toString());

            t.setText("0");

        // The 180000 ms span only bounds the run (180 ticks at speedG 1000); the timer is
        // cancelled as soon as the stones are spent.
        waitTimer = new CountDownTimer(180000, speedG) {
            // cp is the number of stones still in hand, tagID the last pit sown into (starting at
            // the source pit), and next that pit's view.
            int cp = cardPoints;
            int tagID = Integer.valueOf(v.getTag().toString());
            TextView next = null;
            @Override
            public void onTick(long millisUntilFinished) {
                int loc[] = new int[2];

                // The decision happens on the tick after the last stone, a full speedG later, by
                // which time that stone's speedG/2 delayed text update has been written, so next's
                // text already includes it.
                if(cp==0) { // time to make a move
                    if(!checkIfGameEnded()) {
                        waitTimer.cancel();
                        if(isPlayerTurn) { // PLAYER'S TURN
                            // The last stone went into the player's store, so the player moves
                            // again: the overlay drops and the hand returns to the reference pit.
                            if (tagID == 7) {
                                overlay.setVisibility(View.GONE);
                                int[] locX = new int[2];
                                first4.getLocationOnScreen(locX);
                                isPlayerTurn = true;
                                setDot(isPlayerTurn);
                                placeHand(locX[0], locX[1], first4.getTag().toString());
                            } else { // player's last stone not in the player's mancala
                                // A text of "1" means the pit was empty before the last stone
                                // landed; on the player's own side (tags up to 6) this triggers a
                                // capture into store 7.
                                if (next.getText().toString().equals("1")
                                        && Integer.valueOf(next.getTag().toString()) <= 6) { // rule2
                                    rule2(next, 7);
                                } else { // success move
                                    overlay.setVisibility(View.VISIBLE);
                                    isPlayerTurn = false;
                                    setDot(isPlayerTurn);
                                    playComputer();
                                }
                            }
                        }
                        else { // COMPUTER'S TURN
                            // The last stone went into store 14, so the computer moves again.
                            if(tagID==14) {
                                isPlayerTurn = false;
                                playComputer();
                            }
                            else {
                                // The same capture test for the computer's side, tags 8-13, into
                                // store 14.
                                if (next.getText().toString().equals("1") && Integer.valueOf(next.getTag().toString()) <= 13
                                        && Integer.valueOf(next.getTag().toString()) >= 8) { // rule2
                                    rule2(next, 14);
                                } else { // success move
                                    isPlayerTurn = true;
                                    overlay.setVisibility(View.GONE);
                                    int[] locX = new int[2];
                                    first4.getLocationOnScreen(locX);
                                    setDot(isPlayerTurn);
                                    placeHand(locX[0], locX[1], first4.getTag().toString());
                                }
                            }
                        }
                    }
                    else { // game over
                        // checkIfGameEnded has already shown the result; this only stops further
                        // ticks.
                        cancel();
                    }
                }
                else {
                    // Example: pit 12 with 4 stones sows 13, then 14; tagID 14 resets to 0 and ++
                    // gives 1, then 2. On the next tick cp is 0 and next is pit 2.
                    cp--;
                    if(tagID == 14) {
                        tagID = 0;
                    }
                    next = (TextView) touchView.findViewWithTag(String.valueOf(++tagID));

                    // The shown count and the tick sound come half a step later, while the hand
                    // moves at once.
                    delayedTextUpdate(next, String.valueOf(Integer.valueOf(next.getText()
                            .toString())+1)); // show score on a delay

                    next.getLocationOnScreen(loc);
                    placeHand(loc[0], loc[1], next.getTag().toString()); // move hand
                }
            }

            @Override
            public void onFinish() {
                // Also called directly from onBackPressed to hide the overlay.
                overlay.setVisibility(View.GONE);
            }
        };
        waitTimer.start();
    }

    /**
     * Chooses the computer's pit first, shows the thinking image for 300 ms, then after another
     * 100 ms runs the same grab-and-sow path as a tap. Nothing happens once the game has ended.
     */
    public void playComputer() {
        if(!checkIfGameEnded()) {
            String idToStart = null;
            if (difficulty.equals("easy")) { // easy move
                idToStart = String.valueOf(getEasyMove());
            }
            else if(difficulty.equals("medium")) { // medium move
                idToStart = String.valueOf(getMediumMove());
            }
            else { // hard move
                idToStart = String.valueOf(getHardMove());
            }


            final String s = idToStart;
            thinking.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    thinking.setVisibility(View.GONE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToCardToPlay((TextView) touchView.findViewWithTag(s));
                        }
                    }, 100);
                }
            }, 300);
        }
    }

    /**
     * Capture: clears the landing pit v and the pit opposite it (14 - tag, so 2 faces 12) and adds
     * both counts to the store tagged storeTag, which is 7 for the player and 14 for the CPU.
     */
    public void rule2(View v, int storeTag) {
        // Runs as three stages of speedG/2 each and a final 500 ms wait. The hand grabs the
        // landing pit, which is cleared; it moves to the opposite pit, which is cleared; it moves
        // to the store, which then gains total.
        final TextView thisCard = (TextView) v;
        final int currentTag = Integer.valueOf(thisCard.getTag().toString());
        int[] loc = new int[2];
        thisCard.getLocationOnScreen(loc);
        // For the player the hand drops to the pit's top; for the computer the hand's bottom is
        // aligned with the pit's bottom.
        if(isPlayerTurn) {
            hand.setImageResource(R.drawable.handgrabbed);
            hand.animate().y(loc[1]).setDuration(200);
        }
        else{
            hand.setImageResource(R.drawable.handgrabbedseedha);
            hand.animate().y(loc[1]+first4.getHeight()-handHeight).setDuration(200);
        }
        delayedTextUpdate(thisCard, "0");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: the player lands in empty pit 3, so the opposite pit is 14 - 3 = 11; if
                // 11 holds 4, total is 5 and store 7 gains 5.
                final int oppositeTag = 14 - currentTag;
                final int locX[] = new int[2];
                final TextView opposite = (TextView) touchView.findViewWithTag(String.valueOf(oppositeTag));
                int yOffset = 0;
                // Player pits take the hand at their top; computer pits align the hand's bottom
                // with the pit's bottom.
                if (oppositeTag < 7) {
                    yOffset = 0;
                } else {
                    yOffset = first4.getHeight() - handHeight;
                }
                opposite.getLocationOnScreen(locX);
                // The +1 counts the single stone from the landing pit, which was cleared in the
                // first stage.
                final int total = Integer.valueOf(opposite.getText().toString()) + 1;
                // The opposite pit is on the other side, so the image is the reverse of the one
                // used at the landing pit.
                if (isPlayerTurn) {
                    hand.setImageResource(R.drawable.handgrabbedseedha);
                } else {
                    hand.setImageResource(R.drawable.handgrabbed);
                }
                hand.animate().x(locX[0]).y(locX[1] + yOffset).setDuration(300);
                delayedTextUpdate(opposite, "0");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final TextView store = (TextView)touchView.findViewWithTag(String.valueOf(storeTag));
                        store.getLocationOnScreen(locX);
                        hand.animate().x(locX[0]).y(locX[1]).setDuration(400);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                store.setText(String.valueOf(Integer.valueOf(store.getText()
                                        .toString())+total));

                                // A capture always passes the turn: the computer's capture hands
                                // control back to the player, and the player's capture starts the
                                // computer's move.
                                if(!checkIfGameEnded()) {
                                    if(storeTag == 14) {
                                        isPlayerTurn = true;
                                        first4.getLocationOnScreen(locX);
                                        placeHand(locX[0], locX[1], first4.getTag().toString());
                                        overlay.setVisibility(View.GONE);
                                        setDot(isPlayerTurn);
                                    }
                                    else {
                                        isPlayerTurn = false;
                                        setDot(isPlayerTurn);
                                        playComputer();
                                    }
                                }
                            }
                        }, 500);
                    }
                }, speedG/2);
            }
        }, speedG/2);
    }

    /**
     * Puts the turn dot at the right edge of blackBoy: at its top corner for false (the computer's
     * turn) and at its bottom corner for true (the player's turn).
     */
    public void setDot(boolean setDown) {
        int[] loc = new int[2];
        if(!setDown) {
            RelativeLayout t = (RelativeLayout) findViewById(R.id.blackBoy);
            t.getLocationOnScreen(loc);
            dot.setX(loc[0]+t.getWidth()-dot.getWidth());
            dot.setY(loc[1]);
        }
        else {
            RelativeLayout t = (RelativeLayout) findViewById(R.id.blackBoy);
            t.getLocationOnScreen(loc);
            dot.setX(loc[0] + t.getWidth() - dot.getWidth());
            dot.setY(loc[1] + t.getHeight() - dot.getHeight());
        }
    }

    /**
     * The text is set speedG/2 later; only texts other than "0", meaning added stones, play the
     * tick, so clearing a pit is silent.
     */
    public void delayedTextUpdate(final TextView v, final String newText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setText(newText);
                if(!newText.equals("0")) {
                    if(soundsEnabled) {
                        playBeep();
                    }
                }
            }
        }, speedG/2);
    }

    /**
     * Once either side's six pits are all empty, each side's remaining pit stones go to its own
     * store, pits 1-13 other than 7 are zeroed, and the enlarged store counts are compared.
     * Returns true in that case and false otherwise.
     */
    public boolean checkIfGameEnded() {
        boolean gameEnded = false;

        final int v1 = Integer.valueOf(((TextView)touchView.findViewWithTag("1")).getText().toString()),
            v2 = Integer.valueOf(((TextView)touchView.findViewWithTag("2")).getText().toString()),
            v3 = Integer.valueOf(((TextView)touchView.findViewWithTag("3")).getText().toString()),
            v4 = Integer.valueOf(((TextView)touchView.findViewWithTag("4")).getText().toString()),
            v5 = Integer.valueOf(((TextView)touchView.findViewWithTag("5")).getText().toString()),
            v6 = Integer.valueOf(((TextView)touchView.findViewWithTag("6")).getText().toString()),
            v8 = Integer.valueOf(((TextView)touchView.findViewWithTag("8")).getText().toString()),
            v9 = Integer.valueOf(((TextView)touchView.findViewWithTag("9")).getText().toString()),
            v10 = Integer.valueOf(((TextView)touchView.findViewWithTag("10")).getText().toString()),
            v11 = Integer.valueOf(((TextView)touchView.findViewWithTag("11")).getText().toString()),
            v12 = Integer.valueOf(((TextView)touchView.findViewWithTag("12")).getText().toString()),
            v13 = Integer.valueOf(((TextView)touchView.findViewWithTag("13")).getText().toString());

        String whowon = null;

        // Example: pits 1-6 are all 0 and pits 8-13 hold 2, 0, 1, 0, 0, 3; store 14 gains 6, and
        // those pits then show "0".
        if((v1 == 0 && v2 == 0 && v3 == 0 && v4 == 0 && v5 == 0 && v6 == 0) ||
                (v8 == 0 && v9 == 0 && v10 == 0 && v11 == 0 && v12 == 0 && v13 == 0)) {
            gameEnded = true;
            TextView playerScore = (TextView) touchView.findViewWithTag("7");
            TextView cpuScore = (TextView) touchView.findViewWithTag("14");

            playerScore.setText(String.valueOf(Integer.valueOf(playerScore.getText().toString()) + v1
                    + v2 + v3 + v4 + v5 + v6));

            cpuScore.setText(String.valueOf(Integer.valueOf(cpuScore.getText().toString()) + v8 + v9
                    + v10 + v11 + v12 + v13));

            // i runs from 1 to 13, so store 14 is never cleared.
            for(int i = 1; i < 14; i++) {
                if(i != 7) {
                    ((TextView) touchView.findViewWithTag(String.valueOf(i))).setText("0");
                }
            }

            playerScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            cpuScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

            if(Integer.valueOf(playerScore.getText().toString()) >
                    Integer.valueOf(cpuScore.getText().toString())) {
                whowon = "player";
                if(soundsEnabled) {
                    // The win sound plays only for a player win.
                    sp.play(winID, 1, 1, 1, 0, 1);
                }
            }
            else if(Integer.valueOf(playerScore.getText().toString()) <
                    Integer.valueOf(cpuScore.getText().toString())) {
                whowon = "cpu";
            }
            else {
                whowon = "draw";
            }
        }
        if(whowon != null) {
            TextView winningTxt = (TextView) findViewById(R.id.winningTxt);
            // Tapping the result restarts the game by finishing and relaunching this activity with
            // the same intent, which runs setSettings again.
            winningTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(getIntent());
                }
            });
            if(whowon.equals("player")) {
                winningTxt.setText("YOU WIN!");
            }
            else if(whowon.equals("cpu")) {
                winningTxt.setText("YOU LOSE!");
            }
            else {
                winningTxt.setText("IT'S A DRAW!");
            }
            winningTxt.setVisibility(View.VISIBLE);
            hand.setVisibility(View.GONE);
            dot.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        }
        else {
            gameEnded = false;
        }

        // The ad appears one second after the result, and only if one has finished loading.
        if(gameEnded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }, 1000);
        }

        return gameEnded;
    }

    public void playBeep() {
        sp.play(tickID, 1, 1, 1, 0, 1);
    }

    /**
     * Chooses a random non-empty computer pit. The loop ends because playComputer reaches it only
     * after checkIfGameEnded returned false, which means at least one of pits 8-13 holds stones.
     */
    public int getEasyMove() {
        int tag, card;
        do{
            // nextInt(6) is 0-5, so tag is always 8-13, never a store.
            tag = 8 + new Random().nextInt(6); // minimum + new Random().nextInt(maximum - minimum + 1);
            card = Integer.valueOf(((TextView) touchView.findViewWithTag(String.valueOf(tag)))
                    .getText().toString());
        } while(card == 0);
        return tag;
    }

    /**
     * Chooses a pit whose last stone lands exactly in store 14 for an extra move: pit t with 14 -
     * t stones, so pit 8 with 6 sows 9 to 14. Pits are tried from 8 to 13, and if none fits a
     * random pit is used.
     */
    public int getMediumMove() {
        int v8 = Integer.valueOf(((TextView) touchView.findViewWithTag("8")).getText().toString()),
                v9 = Integer.valueOf(((TextView)touchView.findViewWithTag("9")).getText().toString()),
                v10 = Integer.valueOf(((TextView)touchView.findViewWithTag("10")).getText().toString()),
                v11 = Integer.valueOf(((TextView)touchView.findViewWithTag("11")).getText().toString()),
                v12 = Integer.valueOf(((TextView)touchView.findViewWithTag("12")).getText().toString()),
                v13 = Integer.valueOf(((TextView)touchView.findViewWithTag("13")).getText().toString());
        return (v8 == 6)? 8 :
                (v9 == 5)? 9 :
                        (v10 == 4)? 10 :
                                (v11 == 3)? 11 :
                                        (v12 == 2)? 12 :
                                                (v13 == 1)? 13 :
                                                        getEasyMove();
    }

    /**
     * Looks for captures: for each empty computer pit, from 13 (facing 1) down to 8 (facing 6),
     * whose opposite player pit holds stones, it returns the first pit whose count lands the last
     * stone there. If none is found, it falls back to store-landing moves and then to a random
     * pit.
     */
    public int getHardMove() {
        int c1 = Integer.valueOf(((TextView) touchView.findViewWithTag("1")).getText().toString()),
            c2 = Integer.valueOf(((TextView) touchView.findViewWithTag("2")).getText().toString()),
            c3 = Integer.valueOf(((TextView) touchView.findViewWithTag("3")).getText().toString()),
            c4 = Integer.valueOf(((TextView) touchView.findViewWithTag("4")).getText().toString()),
            c5 = Integer.valueOf(((TextView) touchView.findViewWithTag("5")).getText().toString()),
            c6 = Integer.valueOf(((TextView) touchView.findViewWithTag("6")).getText().toString()),

            c8 = Integer.valueOf(((TextView) touchView.findViewWithTag("8")).getText().toString()),
            c9 = Integer.valueOf(((TextView) touchView.findViewWithTag("9")).getText().toString()),
            c10 = Integer.valueOf(((TextView) touchView.findViewWithTag("10")).getText().toString()),
            c11 = Integer.valueOf(((TextView) touchView.findViewWithTag("11")).getText().toString()),
            c12 = Integer.valueOf(((TextView) touchView.findViewWithTag("12")).getText().toString()),
            c13 = Integer.valueOf(((TextView) touchView.findViewWithTag("13")).getText().toString());

        // capture moves: land the last stone in an empty CPU pit opposite a non-empty player pit

        if(c13 == 0) { // if this CPU pit is empty...
            if( c1 != 0) { // ...and the opposite player pit has stones
                // From pit p the last stone lands in pit q when the count is q - p, or 14 - p + q
                // when the sowing wraps past tag 14; adding 14 or 28 adds one or two full laps of
                // the 14 tags, which end on the same pit.
                if(c12 == 1 || c12 == 1 + 14 || c12 == 1 + 14 + 14
                        ) return 12;
                else if(c11 == 2 || c11 == 2 + 14 || c11 == 2 + 14 + 14
                        ) return 11;
                else if(c10 == 3 || c10 == 3 + 14 || c10 == 3 + 14 + 14
                        ) return 10;
                else if(c9 == 4 || c9 == 4 + 14 || c9 == 4 + 14 + 14
                        ) return 9;
                else if(c8 == 5 || c8 == 5 + 14 || c8 == 5 + 14 + 14
                        ) return 8;
            }
        }

        // Wrapping example: pit 13 with 13 stones sows 14 and then 1 to 12, so its last stone
        // lands in 12.
        if(c12 == 0) { // if this CPU pit is empty...
            if( c2 != 0) { // ...and the opposite player pit has stones
                if(c11 == 1 || c11 == 1 + 14 || c11 == 1 + 14 + 14
                        ) return 11;
                else if(c10 == 2 || c10 == 2 + 14 || c10 == 2 + 14 + 14
                        ) return 10;
                else if(c9 == 3 || c9 == 3 + 14 || c9 == 3 + 14 + 14
                        ) return 9;
                else if(c8 == 4 || c8 == 4 + 14 || c8 == 4 + 14 + 14
                        ) return 8;
                else if(c13 == 13 || c13 == 13 + 14 || c13 == 13 + 14 + 14
                        ) return 13;
            }
        }

        if(c11 == 0) { // if this CPU pit is empty...
            if( c3 != 0) { // ...and the opposite player pit has stones
                if(c10 == 1 || c10 == 1 + 14 || c10 == 1 + 14 + 14
                        ) return 10;
                else if(c9 == 2 || c9 == 2 + 14 || c9 == 2 + 14 + 14
                        ) return 9;
                else if(c8 == 3 || c8 == 3 + 14 || c8 == 3 + 14 + 14
                        ) return 8;
                else if(c13 == 12 || c13 == 12 + 14 || c13 == 12 + 14 + 14
                        ) return 13;
                else if(c12 == 13 || c12 == 13 + 14 || c12 == 13 + 14 + 14
                        ) return 12;
            }
        }

        if(c10 == 0) { // if this CPU pit is empty...
            if( c4 != 0) {
                if(c9 == 1 || c9 == 1 + 14 || c9 == 1 + 14 + 14
                        ) return 9;
                else if(c8 == 2 || c8 == 2 + 14 || c8 == 2 + 14 + 14
                        ) return 8;
                else if(c13 == 11 || c13 == 11 + 14 || c13 == 11 + 14 + 14
                        ) return 13;
                else if(c12 == 12 || c12 == 12 + 14 || c12 == 12 + 14 + 14
                        ) return 12;
                else if(c11 == 13 || c11 == 13 + 14 || c11 == 13 + 14 + 14 || c11 == 15 + 14 + 14
                        ) return 11;
            }
        }

        if(c9 == 0) { // if this CPU pit is empty...
            if( c5 != 0) {
                if(c8 == 1 || c8 == 1 + 14 || c8 == 1 + 14 + 14
                        ) return 8;
                else if(c13 == 10 || c13 == 10 + 14 || c13 == 10 + 14 + 14
                        ) return 13;
                else if(c12 == 11 || c12 == 11 + 14 || c12 == 11 + 14 + 14
                        ) return 12;
                else if(c11 == 12 || c11 == 12 + 14 || c11 == 12 + 14 + 14
                        ) return 11;
                else if(c10 == 13 || c10 == 13 + 14 || c10 == 13 + 14 + 14
                        ) return 10;
            }
        }

        // Pit 8 is the farthest target, so every candidate wraps or goes forward a long way; for
        // example, pit 13 with 9 stones sows 14 and then 1 to 8.
        if(c8 == 0) { // if this CPU pit is empty...
            if( c6 != 0) {
                if(c13 == 9 || c13 == 9 + 14 || c13 == 9 + 14 + 14
                        ) return 13;
                else if(c12 == 10 || c12 == 10 + 14 || c12 == 10 + 14 + 14
                        ) return 12;
                else if(c11 == 11 || c11 == 11 + 14 || c11 == 11 + 14 + 14
                        ) return 11;
                else if(c10 == 12 || c10 == 12 + 14 || c10 == 12 + 14 + 14
                        ) return 10;
                else if(c9 == 13 || c9 == 13 + 14 || c9 == 13 + 14 + 14
                        ) return 9;
            }
        }

        // The same store-landing test as getMediumMove, but tried from pit 13 down to pit 8.
        return (c13 == 1)? 13 :
                (c12 == 2)? 12 :
                        (c11 == 3)? 11 :
                                (c10 == 4)? 10 :
                                        (c9 == 5)? 9 :
                                                (c8 == 6)? 8 :
                                                        getEasyMove();
    }

    /**
     * Applies saved settings only when the "isFirstRun" key exists; otherwise the layout's pit
     * texts, sounds on, "easy" and a speedG of 1000 stay in effect.
     */
    public void setSettings() {
        SharedPreferences settings = getSharedPreferences("gameSettings", MODE_PRIVATE);
        if (settings.contains("isFirstRun")){

            // The same starting count goes into all twelve pits; the stores keep their layout
            // text.
            String beans = settings.getString("beans", null);
            for(int i = 1; i < 14; i++) {
                if(i != 7) {
                    ((TextView) touchView.findViewWithTag(String.valueOf(i))).setText(beans);
                }
            }

            soundsEnabled = settings.getBoolean("sound", true);
            difficulty = settings.getString("difficulty", null);
            // Any value other than "normal" halves the step to 500 ms.
            if(settings.getString("speed", null).equals("normal")) {
                speedG = 1000;
            }
            else {
                speedG = 500;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaPlayer.create gives null when the sound can't be prepared.
        if(mp != null) {
            mp.release();
        }
        // Frees the pool's loaded sounds once the activity is gone.
        sp.release();
    }

    /**
     * Stops a sowing in progress, hides the overlay through onFinish, then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(waitTimer != null) {
            waitTimer.cancel();
            waitTimer.onFinish();
        }
        finish();
    }
}
