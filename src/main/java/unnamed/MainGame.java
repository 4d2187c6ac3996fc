/*
 * Runs the game's top-level frame loop on top of Engine: it owns the screen objects, switches
 * between them, and draws the overlays and transitions that sit above whichever screen is current.
 * Each frame, paint renders the loading bar, the paused text sequence, or the current screen
 * followed by curtains, dialog, list, choice box, credits, effects, timed messages, a colour flash
 * and a transition. updateState then either waits on a running MiniGame and applies its result, or
 * sends input to the open overlay before checkMessages lets the current screen update. Most shared
 * state is the static fields of GameState, which both methods read and write, so their order
 * within a frame matters.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * A single live MainGame is kept in the static instance; the constructor builds every screen once
 * and later code moves between them with setGameState instead of making new ones.
 */
public final class MainGame extends Engine {

    /**
     * Assigned in the constructor before any screen is built, so it already refers to this object
     * while those screens are being constructed.
     */
    public static MainGame instance;
    public ScreenLayer screenLayer;
    public MainMenu mainMenu;
    public MenuScreen autoSaveScreen;
    public TitleScreen titleScreen;
    public BattleScreen battleScreen;
    public MessageScreen messageScreen;
    public PlayerData playerData;
    public ItemScreen itemScreen;
    private SoundPlayer soundPlayer;
    /**
     * Filled in the constructor with the title, battle and item screens, in that order.
     */
    public Vector screenStack = new Vector();
    /**
     * durations, messages and codes each hold seven entries and go to MiniGame.setup together with
     * startCode and endCode, so an entry at the same index in each array describes the same offer.
     */
    private int[] durations = new int[]{40, 20, 20, 20, 20, 20, 20};
    private String[] messages = new String[]{"N\u00e0o l\u00e0 h\u1eadn th\u00f9 , thi\u00ean binh s\u1ee9 m\u1ea1ng, t\u00ecnh y\u00eau b\u1eaft \u0111\u1ea7u, mu\u1ed1n ti\u1ebfp t\u1ee5c ch\u1eb7ng \u0111\u01b0\u1eddng ti\u1ebfp theo , v\u00e0 tr\u1edf th\u00e0nh ng\u01b0\u1eddi m\u1ea1nh nh\u1ea5t , h\u00e3y m\u1edf ra to\u00e0n b\u1ed9 ch\u1eb7ng \u0111\u01b0\u1eddng ( sau khi m\u1edf ra t\u1eb7ng 2 v\u1ea1n th\u1ee7y h\u1ed3n ).",
            "S\u1eed d\u1ee5ng thi\u00ean ngh\u1ecbch th\u1ea7n c\u1ea5m thu\u1eadt, t\u0103ng c\u1ea5p tia ch\u1edbp , c\u1ea5p b\u1eadc \u0111\u01b0\u1ee3c nh\u00e2n \u0111\u00f4i , \u0111i ch\u00e9m gi\u1ebft tho\u1ea3i m\u00e1i,  v\u00f4 \u0111\u1ecbch th\u1ee7 ( s\u1eed d\u1ee5ng t\u1eb7ng 2 v\u1ea1n th\u1ee7y h\u1ed3n )!",
            "Ng\u01b0\u1eddi ti\u00ean gi\u1edbi th\u00ec trong t\u00fai l\u00e0m g\u00ec c\u00f3 th\u1ee7y h\u1ed3n ?  Nh\u1ea5n x\u00e1c nh\u1eadn s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c 6 v\u1ea1n th\u1ee7y h\u1ed3n ( \u0111\u01b0\u1ee3c t\u1eb7ng th\u00eam 3 v\u1ea1n n\u1eefa ), t\u1ed5ng c\u1ed9ng l\u00e0 9 v\u1ea1n .",
            "<May m\u1eafn \u0111em \u0111\u1ebfn cho b\u1ea1n, Ng\u0169 quy\u1ec3n b\u00ed b\u1ea3o l\u00e0 b\u1ea3o v\u1eadt thi\u00ean linh \u0111\u1ecba b\u1ea3o trong ti\u00ean gi\u1edbi , ng\u01b0\u1eddi tu ti\u00ean kh\u00f3 m\u00e0 \u0111\u01b0\u1ee3c c\u00f3 \u0111\u01b0\u1ee3c th\u1ea7n v\u1eadt \u0111\u00f3 , nh\u01b0ng nh\u1ea5n OK s\u1ebd l\u1eadp t\u1ee9c s\u1ebd \u0111\u1ea1t \u0111\u01b0\u1ee3c 3 b\u1ea3o v\u1eadt ",
            "Ch\u1ec9 c\u1ea7n nh\u1ea5n OK th\u00ec b\u1ea1n s\u1ebd \u0111\u01b0\u1ee3c t\u0103ng l\u00ean 10 l\u1ea7n EXP . 10 l\u1ea7n t\u0103ng c\u1ea5p t\u1ed1c \u0111\u1ed9, 10 l\u1ea7n ch\u00e9m gi\u1ebft tho\u1ea3i m\u00e1i ( S\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c t\u1eb7ng 2 v\u1ea1n th\u1ee7y h\u1ed3n ).",
            "Huy\u1ebft luy\u1ec7n ki\u1ebfm ti\u00ean th\u1ea7n binh , tr\u00e2n gi\u1edbi k\u1ef3 b\u1ea3o, th\u1ea7n binh n\u01a1i tay, thi\u00ean h\u1ea1 v\u00f4 \u0111\u1ecbch ! Con \u0111\u01b0\u1eddng tr\u1edf th\u00e0nh thi\u00ean binh s\u1ebd c\u00e0ng nhanh h\u01a1n ( s\u1eed d\u1ee5ng t\u1eb7ng 2 v\u1ea1n th\u1ee7y h\u1ed3n )!",
            "H\u1ed3i sinh t\u1ea1i ch\u1ed7 sau khi ch\u1ebft , \u0111\u1ed3ng th\u1eddi nh\u00e2n v\u1eadt t\u0103ng th\u00eam 100 c\u1ea5p n\u1eefa ."};
    private String startCode = "30";
    private String endCode = "01";
    private String[] codes = new String[]{"03", "02", "04", "99", "05", "01", "06"};
    /**
     * Holds an IntroState only until the constructor runs, because the constructor calls
     * setGameState with the title screen; previousState then keeps the screen that was replaced.
     */
    public GameScreen currentState = new IntroState();
    public GameScreen previousState;
    /**
     * The four target fields set where the black curtain should stop; drawCurtain moves the
     * matching current edge one pixel toward its target on each call.
     */
    public int curtainLeftTarget;
    public int curtainTopTarget;
    public int curtainRightTarget = GameState.screenWidth;
    public int curtainBottomTarget = GameState.screenHeight;
    /**
     * The current edges of the open area in the middle; everything outside the rectangle from
     * curtainLeft, curtainTop to curtainRight, curtainBottom is painted black on the battle
     * screen.
     */
    public int curtainLeft;
    public int curtainTop;
    public int curtainRight = GameState.screenWidth;
    public int curtainBottom = GameState.screenHeight;
    /**
     * Counts the frames of screen shake that remain; paint decrements it once per frame while it
     * is positive.
     */
    public static int shakeFrames;
    /**
     * With mode 1 the shake moves in both x and y and swings between -5 and 0; any other mode
     * moves only in y and swings between -5 and 5.
     */
    public static byte shakeMode;
    private int shakeOffset;
    private int shakeX;
    private boolean shakeDir = true;
    private boolean shakeFlip = true;
    /**
     * Counts the frames of a full-screen flash; paint uses flashColorA on even counts and
     * flashColorB on odd ones, so the two colours alternate each frame.
     */
    public static int flashFrames;
    public static int flashColorA;
    public static int flashColorB;
    /**
     * While below 100, paint shows only the loading bar. Each frame that loadProgress is below
     * loadTarget, paint adds 10, and it clears loadTarget when the bar reaches 100.
     */
    public static int loadProgress = 100;
    public static int loadTarget;
    private boolean paused;
    private Cell[][] tiles;
    private Image tileImage;
    /**
     * Side in pixels of each piece in the falling-tiles transition, type 3; initTiles divides the
     * screen size by it to size the grid.
     */
    private int tileSize = 24;
    private boolean effectActive;
    private int effectSize;
    private int effectAngle;
    private int effectType;
    /**
     * Pixels the credits move up each time scrollTimer wraps to 0; with scrollPeriod 2 that
     * happens on every second frame.
     */
    private int scrollStep = 1;
    private int scrollTimer;
    private int scrollPeriod = 2;
    public Sprite creditsSprite;
    private int lineStart = 0;
    private int lineIndex;
    /**
     * Number of text lines one dialog page shows; the choice box sets it to the full line count
     * for one call to drawTypedText and then puts it back to 2.
     */
    private static int maxLines = 2;
    /**
     * Count of characters drawTypedText may show in the current page; each call adds one, giving a
     * typewriter effect, and updateState resets it to 0 when a new page starts.
     */
    public static int charsShown;
    private static int fadeStep = 5;
    private static int fadeCounter = 25;
    public static int panelRight = GameState.screenWidth - 50;
    private static int boxWidth = GameState.screenWidth;
    /**
     * These static fields are computed once when the class loads, from GameState.screenWidth,
     * screenHeight and lineHeight as they are at that moment; for example, textAreaW is lineHeight
     * * 2 + 10.
     */
    private static int textAreaW = GameState.lineHeight * maxLines + (fadeStep << 1);
    private static int zero = 0;
    private static int textAreaH = GameState.screenHeight - textAreaW;
    public static int cameraX = boxWidth - (fadeCounter << 1);
    private Platform repainter;
    private boolean inBackground;
    public int pendingChoice;
    public String[] dialogLines;
    /**
     * Current RGB used by drawScrollingText; each channel moves by the matching fadeDelta entry on
     * each frame, so 20 per step means about 13 frames to go from 0 to the 255 clamp.
     */
    private int[] fadeColor;
    private int[] fadeDelta;
    private MiniGame miniGame;
    /**
     * A non-zero value means a MiniGame is running; updateState then does nothing but poll
     * MiniGame.result until it is no longer -1.
     */
    private int miniGameType;
    public static boolean inMiniGame = false;

    public MainGame() {
        this.pendingChoice = -1;
        this.fadeColor = new int[]{0, 0, 0};
        this.fadeDelta = new int[]{20, 20, 20};
        this.miniGameType = 0;

        // Publish this object first, then build the screens; the title, battle and item screens go
        // into screenStack, and the battle and message screens go into playerData.screens.
        instance = this;
        this.mainMenu = new MainMenu(this);
        this.autoSaveScreen = new MenuScreen(this);
        new TextRenderer();
        this.titleScreen = new TitleScreen(this);
        this.battleScreen = new BattleScreen(this);
        this.playerData = new PlayerData(this);
        this.itemScreen = new ItemScreen(this);
        this.messageScreen = new MessageScreen(this);
        this.screenStack.addElement(this.titleScreen);
        this.screenStack.addElement(this.battleScreen);
        this.screenStack.addElement(this.itemScreen);
        this.playerData.screens.addElement(this.battleScreen);
        this.playerData.screens.addElement(this.messageScreen);
        // Starts on the title screen with no transition (-1), without releasing the old screen,
        // running the title's init and not resuming music; because the title is the target,
        // setGameState also clears the scene, actors and effects.
        this.setGameState(this.titleScreen, -1, false, true, false);
        // MiniGame receives the offer tables here, before enterMiniGame can create one, and the
        // message screen gets its ScriptHandler last, once every screen it might use exists.
        MiniGame.setup(this.startCode, this.endCode, this.codes, this.messages, this.durations);
        this.messageScreen.setHandler(new ScriptHandler(this));
    }

    /**
     * Draws one frame over a black fill. The loading bar, when shown, replaces everything else.
     * Otherwise overlays are layered in a fixed order after the current screen, and a running
     * transition returns early from its case, so it is always drawn last.
     */
    public final void paint(Graphics g) {
        g.setFont(GameState.font);
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (loadProgress < 100) {
            if (GameState.loadingSprite == null) {
                GameState.loadingSprite = new Sprite("/U_Loading");
            }

            // The bar only moves and draws while loadProgress is below loadTarget, 10 per frame.
            // The filled part is clipped to 17 * loadProgress / 10 pixels wide; for example, 50
            // gives 85 px. At 100 the target is cleared and the loading sprite is released.
            if (loadProgress < loadTarget) {
                loadProgress += 10;
                GameState.loadingSprite.setAction(0, -1);
                GameState.loadingSprite.draw(g, GameState.offsetX, GameState.offsetY);
                GameState.loadingSprite.getFrame(31).draw(g, GameState.offsetX, GameState.offsetY);
                g.setClip(34, 261, 17 * loadProgress / 10, 18);
                GameState.loadingSprite.getFrame(32).draw(g, GameState.offsetX, GameState.offsetY);
                if (loadProgress == 100) {
                    loadTarget = 0;
                    if (GameState.loadingSprite != null) {
                        GameState.loadingSprite.release();
                        GameState.loadingSprite = null;
                    }
                }
            }

        } else {
            // A paused game draws only the text sequence of dialog mode 1, not the current screen.
            // After drawScrollingText steps dialogIndex past the last entry, the check below ends
            // the pause before the next frame could index past the array.
            if (this.paused) {
                if (GameState.dialogMode == 1) {
                    this.titleScreen.drawParticles(g);
                    this.drawScrollingText(g, this.dialogLines, GameState.dialogIndex, 15, 0, 210, GameState.screenHeight);
                    if (GameState.dialogIndex > this.dialogLines.length - 1) {
                        this.dialogLines = null;
                        GameState.dialogIndex = 0;
                        GameState.dialogMode = 0;
                        this.paused = false;
                    }
                }
            } else if (!this.paused) {
                // Shake step: shakeOffset falls by 5 until it drops below 0, then rises by 5 until
                // it is back at 0 (mode 1) or above 0 (other modes). For example, starting from 0
                // in mode 2 it goes 0, -5, 0, 5, 0, -5, and each reversal at the bottom toggles
                // shakeFlip.
                if (shakeFrames > 0) {
                    shakeFrames--;
                    if (this.shakeDir) {
                        this.shakeOffset -= 5;
                        if (this.shakeOffset < 0) {
                            this.shakeDir = false;
                            this.shakeFlip = !this.shakeFlip;
                        }
                    } else {
                        this.shakeOffset += 5;
                        if (shakeMode == 1) {
                            if (this.shakeOffset >= 0) {
                                this.shakeDir = true;
                            }
                        } else if (this.shakeOffset > 0) {
                            this.shakeDir = true;
                        }
                    }

                    // Only mode 1 sets shakeX, taking the sign from shakeFlip and shakeDir; in
                    // other modes shakeX keeps its last value, so the sideways offset does not
                    // change.
                    if (shakeMode == 1) {
                        if (this.shakeFlip) {
                            this.shakeX = this.shakeDir ? this.shakeOffset : -this.shakeOffset;
                        } else {
                            this.shakeX = this.shakeDir ? -this.shakeOffset : this.shakeOffset;
                        }
                    }

                    g.translate(this.shakeX, this.shakeOffset);
                }

                this.currentState.paint(g);
            }

            // drawCurtain is called twice, so each curtain edge moves up to two pixels per frame
            // toward its target.
            if (this.currentState instanceof BattleScreen) {
                drawCurtain(g);
                drawCurtain(g);
            }

            if (GameState.dialogShowing) {
                // Stage 1 draws the dialog frame until its value at index 7 reaches 0 or below,
                // then starts the frame animation and moves to stage 2; only stage 2 draws the
                // typed text.
                if (GameState.dialogStage == 1) {
                    Sprite.drawFrame(GameState.uiSprite.frames[0], 0, 0, g, GameState.uiSprite);
                    if (GameState.uiSprite.frames[0][7] <= 0) {
                        GameState.dialogStage = 2;
                        GameState.uiSprite.animate(GameState.uiSprite.frames, 0, GameState.dialogAnim + 1, GameState.dialogX, GameState.dialogY, 0, 0, 1, -1, 0, -1, GameState.uiSprite, 0);
                    }
                } else if (GameState.dialogStage == 2) {
                    Sprite.drawFrame(GameState.uiSprite.frames[0], 0, 0, g, GameState.uiSprite);
                }

                if (GameState.dialogStage == 2) {
                    drawTypedText(g, GameState.textX, GameState.textY);
                }
            } else if (GameState.listShowing) {
                Sprite.drawFrame(GameState.uiSprite.frames[0], 0, 0, g, GameState.uiSprite);
                Sprite.drawFrame(GameState.uiSprite.frames[1], 0, 0, g, GameState.uiSprite);
                g.setColor(16711680);

                for (int item = 0; item < GameState.listItems.length; ++item) {
                    g.setClip(GameState.listClip[0], GameState.listClip[1] + item * 28, GameState.listClip[2], GameState.listClip[3]);
                    g.drawString(GameState.listItems[item], GameState.listClip[0], GameState.listClip[1] + item * 28, 0);
                }
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            } else if (GameState.choiceShowing) {
                // Box height is the text lines plus the choices plus one spare line, times
                // lineHeight; for example, 2 lines and 3 choices at 20 px gives 120. The box is
                // 3/4 of the screen wide, starts at 1/8 of the width and is centred vertically.
                int boxHeight = (GameState.textLines.length + GameState.choices.length + 1) * GameState.lineHeight;
                int boxX = GameState.screenWidth >> 3;
                int boxY = GameState.screenHeight - boxHeight >> 1;
                int boxW = (GameState.screenWidth >> 2) * 3;
                g.setColor(3740945);
                g.fillRect(boxX, boxY, boxW, boxHeight);
                // The border images are loaded once. bordersLoaded stops a failed load from being
                // retried on every frame, and a null corner skips the border so only the plain
                // fill is drawn.
                drawBorders: {
                    if (Draw.corner == null) {
                        if (Draw.bordersLoaded) {
                            break drawBorders;
                        }

                        Draw.corner = GameUtil.loadImage("/border0.png");
                        Draw.edge = GameUtil.loadImage("/border1.png");
                        Draw.bordersLoaded = true;
                        if (Draw.corner == null) {
                            break drawBorders;
                        }
                    }

                    int edgeW = Draw.edge.getWidth();
                    int edgeH = Draw.edge.getHeight();
                    int cornerW = Draw.corner.getWidth();
                    int cornerH = Draw.corner.getHeight();

                    // Edge pieces are tiled across the top, then flipped vertically with transform
                    // 1 along the bottom, then rotated with transforms 6 and 5 down the left and
                    // right sides. The four corners are placed last with the anchors TOP|LEFT 20,
                    // TOP|RIGHT 24, BOTTOM|LEFT 36 and BOTTOM|RIGHT 40.
                    for (int pos = cornerW; pos < boxW - (cornerW - edgeW << 1); pos += edgeW) {
                        g.drawImage(Draw.edge, boxX + pos, boxY, 20);
                    }

                    for (int pos = cornerW; pos < boxW - (cornerW - edgeW << 1); pos += edgeW) {
                        g.drawRegion(Draw.edge, 0, 0, edgeW, edgeH, 1, boxX + pos, boxY + boxHeight, 36);
                    }

                    for (int pos = cornerH; pos < boxHeight - (cornerH - edgeW << 1); pos += edgeW) {
                        g.drawRegion(Draw.edge, 0, 0, edgeW, edgeH, 6, boxX, boxY + pos, 20);
                    }

                    for (int pos = cornerH; pos < boxHeight - (cornerH - edgeW << 1); pos += edgeW) {
                        g.drawRegion(Draw.edge, 0, 0, edgeW, edgeH, 5, boxX + boxW, boxY + pos, 24);
                    }

                    g.drawImage(Draw.corner, boxX, boxY, 20);
                    g.drawRegion(Draw.corner, 0, 0, cornerW, cornerH, 2, boxX + boxW, boxY, 24);
                    g.drawRegion(Draw.corner, 0, 0, cornerW, cornerH, 1, boxX, boxY + boxHeight, 36);
                    g.drawRegion(Draw.corner, 0, 0, cornerW, cornerH, 3, boxX + boxW, boxY + boxHeight, 40);
                }

                // drawTypedText shows at most maxLines lines, so it is widened to every text line
                // for this call and set back to 2 at once; the text starts 25 px in from the box's
                // left edge and 5 px below its top.
                maxLines = GameState.textLines.length;
                drawTypedText(g, (GameState.screenWidth >> 3) + fadeCounter, (GameState.screenHeight - boxHeight >> 1) + fadeStep);
                maxLines = 2;

                for (int choice = 0; choice < GameState.choices.length; ++choice) {
                    // The choice whose index equals the shared variable at TextIds.keys[2] is
                    // drawn red (0xFFFF0000) and the others white; updateState changes that same
                    // variable when up or down is pressed.
                    if (GameUtil.getVariable(TextIds.keys[2]).getValue() == choice) {
                        g.setColor(-65536);
                    } else {
                        g.setColor(-1);
                    }

                    TextRenderer.drawText(g, GameState.choices[choice], GameState.screenWidth >> 2, (GameState.screenHeight - boxHeight >> 1) + GameState.lineHeight / 2 + (GameState.textLines.length + choice) * GameState.lineHeight, 20);
                }
            } else if (GameState.creditsShowing) {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(16777215);

                for (int line = 0; line < GameState.textLines.length; ++line) {
                    if (GameState.creditsY + line * g.getFont().getHeight() > 0 && GameState.creditsY + line * g.getFont().getHeight() < GameState.screenHeight) {
                        TextRenderer.drawText(g, GameState.textLines[line], GameState.creditsX, GameState.creditsY + line * g.getFont().getHeight(), 20);
                    }
                }

                if (this.creditsSprite != null) {
                    this.creditsSprite.setAction(0, -1);
                    this.creditsSprite.draw(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
                }

                // scrollTimer cycles 0, 1, 0, 1 with a period of 2, so creditsY moves up by
                // scrollStep on every second frame.
                this.scrollTimer = (this.scrollTimer + 1) % this.scrollPeriod;
                if (this.scrollTimer == 0) {
                    GameState.creditsY -= this.scrollStep;
                }

                if (GameState.creditsY + GameState.textLines.length * g.getFont().getHeight() < 0) {
                    this.stopCredits();
                }

                g.setColor(16777215);
                // The skip label is anchored BOTTOM|RIGHT (40) at the screen corner.
                TextRenderer.drawText(g, "B\u1ecf qua", GameState.screenWidth, GameState.screenHeight, 40);
            }

            if (this.currentState instanceof BattleScreen) {
                for (int index = 0; index < GameState.effects.size(); ++index) {
                    ((Effect) GameState.effects.elementAt(index)).draw(g, 0, 0);
                }
            }

            // When no message is shown, the first queued one is promoted. A shown message is
            // replaced by the next queued one, or hidden, once more than its duration in
            // milliseconds has passed since its startTime.
            if (!GameState.messageShowing) {
                if (GameState.messageQueue.size() > 0) {
                    updateMessages();
                }
            } else {
                MessageBox message = GameState.currentMessage;
                if (System.currentTimeMillis() - message.startTime > message.duration) {
                    updateMessages();
                } else {
                    GameState.currentMessage.draw(g);
                }
            }

            // The flash fills the whole screen on top of the layers drawn before it, so it hides
            // the frame while flashFrames counts down.
            if (flashFrames > 0) {
                if (flashFrames % 2 == 0) {
                    g.setColor(flashColorA);
                } else {
                    g.setColor(flashColorB);
                }

                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                --flashFrames;
            }

            // Transitions are drawn last and stop themselves: each case changes its size or angle
            // once per frame and clears effectActive when it reaches its end value.
            if (this.effectActive) {
                switch (this.effectType) {
                    case 0:
                        if (this.effectSize > 0) {
                            this.effectSize -= 2;
                        } else {
                            this.effectActive = false;
                        }

                        g.setColor(0);

                        // Type 0 draws one black square, centred in each 40 px cell, that shrinks
                        // by 2 per frame; for example, a size of 30 is offset by (40 - 30) / 2 =
                        // 5. The grid uses width / 40 + 1 columns so partial cells at the edge are
                        // covered.
                        for (int col = 0; col < GameState.screenWidth / 40 + 1; ++col) {
                            for (int row = 0; row < GameState.screenHeight / 40 + 1; ++row) {
                                g.fillRect(col * 40 + (40 - this.effectSize >> 1), row * 40 + (40 - this.effectSize >> 1), this.effectSize, this.effectSize);
                            }
                        }

                        return;
                    // Type 1 shrinks five black wedges from 72 degrees to 0, 3 degrees per frame.
                    // They are spaced 72 degrees apart, so at 72 they fill the whole 640 px circle
                    // centred on the screen.
                    case 1: {
                        if (this.effectAngle > 0) {
                            this.effectAngle -= 3;
                        } else {
                            this.effectActive = false;
                        }

                        g.setColor(0);
                        int arcX = GameState.screenWidth - 640 >> 1;
                        int arcY = GameState.screenHeight - 640 >> 1;

                        for (int slice = 0; slice < 5; ++slice) {
                            g.fillArc(arcX, arcY, 640, 640, 162 - this.effectAngle + slice * 72, this.effectAngle);
                        }

                        return;
                    }
                    // Type 3 draws each tile clipped to its own square, with the snapshot shifted
                    // back by the tile's grid origin so its own piece of the image shows. Each
                    // frame dy grows by 1, so the pieces fall faster over time.
                    case 3: {
                        int topmost = Integer.MAX_VALUE;

                        for (int col = 0; col < this.tiles.length; ++col) {
                            for (int row = 0; row < this.tiles[col].length; ++row) {
                                Cell cell = this.tiles[col][row];
                                g.setClip(cell.x, cell.y, this.tileSize, this.tileSize);
                                g.drawImage(this.tileImage, this.tiles[col][row].x - this.tileSize * col, this.tiles[col][row].y - this.tileSize * row, 20);
                                cell.x += cell.dx;
                                cell.y += cell.dy;
                                cell.dy++;
                                topmost = Math.min(cell.y, topmost);
                            }
                        }

                        // all pieces have fallen off screen
                        if (topmost > GameState.screenHeight) {
                            this.effectActive = false;
                            this.tileImage = null;

                            for (int col = 0; col < this.tiles.length; ++col) {
                                for (int row = 0; row < this.tiles[col].length; ++row) {
                                    this.tiles[col][row] = null;
                                }
                            }
                        }

                        return;
                    }
                    // Type 100 is the reverse of type 1: it grows the five wedges from 0 to 72
                    // degrees, starting at 90 degrees, until the screen is black.
                    case 100: {
                        if (this.effectAngle < 72) {
                            this.effectAngle += 3;
                        } else {
                            this.effectActive = false;
                        }

                        g.setColor(0);
                        int arcX = GameState.screenWidth - 640 >> 1;
                        int arcY = GameState.screenHeight - 640 >> 1;

                        for (int slice = 0; slice < 5; ++slice) {
                            g.fillArc(arcX, arcY, 640, 640, 90 + slice * 72, this.effectAngle);
                        }

                        return;
                    }
                    default:
                }
            }
        }
    }

    /**
     * Opens the curtain at once, with no animation, by setting both the current edges and their
     * targets to the full screen.
     */
    public final void reset() {
        this.curtainTop = 0;
        this.curtainLeft = 0;
        this.curtainTopTarget = 0;
        this.curtainLeftTarget = 0;
        this.curtainRightTarget = this.curtainRight = GameState.screenWidth;
        this.curtainBottomTarget = this.curtainBottom = GameState.screenHeight;
    }

    /**
     * Moves each edge one pixel toward its target and then fills black bands above, below, left
     * and right of the open rectangle. A band is skipped when its height or width would be zero or
     * negative.
     */
    private void drawCurtain(Graphics g) {
        if (this.curtainLeft < this.curtainLeftTarget) {
            ++this.curtainLeft;
        } else if (this.curtainLeft > this.curtainLeftTarget) {
            --this.curtainLeft;
        }

        if (this.curtainRight > this.curtainRightTarget) {
            --this.curtainRight;
        } else if (this.curtainRight < this.curtainRightTarget) {
            ++this.curtainRight;
        }

        if (this.curtainTop < this.curtainTopTarget) {
            ++this.curtainTop;
        } else if (this.curtainTop > this.curtainTopTarget) {
            --this.curtainTop;
        }

        if (this.curtainBottom > this.curtainBottomTarget) {
            --this.curtainBottom;
        } else if (this.curtainBottom < this.curtainBottomTarget) {
            ++this.curtainBottom;
        }

        g.setColor(0);
        if (this.curtainTop > 0) {
            g.fillRect(0, 0, GameState.screenWidth, this.curtainTop);
        }

        if (GameState.screenHeight - this.curtainBottom > 0) {
            g.fillRect(0, this.curtainBottom, GameState.screenWidth, GameState.screenHeight - this.curtainBottom);
        }

        if (this.curtainBottom - this.curtainTop > 0) {
            g.fillRect(0, this.curtainTop, this.curtainLeft, this.curtainBottom - this.curtainTop);
        }

        if (this.curtainBottom - this.curtainTop > 0 && GameState.screenWidth - this.curtainRight > 0) {
            g.fillRect(this.curtainRight, this.curtainTop, GameState.screenWidth - this.curtainRight, this.curtainBottom - this.curtainTop);
        }

    }

    /**
     * Advances the message queue: the first queued MessageBox becomes the current one and is
     * removed from the queue. When the queue is empty, the current message is cleared and
     * messageShowing becomes false.
     */
    public static void updateMessages() {
        if (GameState.messageQueue.size() != 0) {
            GameState.messageShowing = true;
            MessageBox next = (MessageBox) GameState.messageQueue.elementAt(0);
            GameState.currentMessage = next;
            GameState.messageQueue.removeElement(next);
        } else {
            GameState.messageShowing = false;
            GameState.currentMessage = null;
        }
    }

    /**
     * Calls map.loadNext once for each 10 units between loadProgress and loadTarget; for example,
     * 40 to 100 gives six calls, each followed by a 1 ms sleep. It does not change loadProgress,
     * which paint raises when it draws.
     */
    public final void waitForLoad() {
        for (int progress = loadProgress; progress < loadTarget; progress += 10) {
            this.battleScreen.map.loadNext();

            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Switches screens in a fixed order: remember the old screen, optionally release it, clear the
     * scene when the target is the title screen, optionally init the new screen, set up the
     * transition, resume music and then clear keys. The final clearKeys stops a key press from the
     * old screen reaching the new one.
     */
    public final void setGameState(GameScreen state, int transition, boolean clearOld, boolean initNew, boolean resumeMusic) {
        if (Fonts.debug) {
            System.out.print((new StringBuffer()).append("====SimpleGame.setGameState from").append(this.currentState).append(" ").toString());
        }

        this.previousState = this.currentState;
        this.currentState = state;
        if (Fonts.debug) {
            System.out.println((new StringBuffer()).append("====to ").append(this.currentState).toString());
        }

        if (clearOld) {
            if (Fonts.debug) {
                System.out.println((new StringBuffer()).append("====").append(this.previousState).append(" clear").toString());
            }

            this.previousState.release();
        }

        // This uses equals, not ==, so the scene, actors and effects are cleared whenever the
        // target equals titleScreen.
        if (this.currentState.equals(this.titleScreen)) {
            GameState.clearScene();
            GameState.clearActors();
            GameState.clearEffects();
            System.out.println("cover claer");
        }

        if (initNew) {
            if (Fonts.debug) {
                System.out.println((new StringBuffer()).append("====").append(this.currentState).append(" init").toString());
            }

            this.currentState.init();
        }

        // Transition -1 means none and cancels any transition still running. The other values set
        // their starting size or angle; type 3 also takes a snapshot of the screen through
        // initTiles.
        if (transition != -1) {
            this.effectType = transition;
            switch (transition) {
                case 0:
                    this.effectSize = 40;
                    break;
                case 1:
                    this.effectAngle = 72;
                    break;
                case 3:
                    this.initTiles();
                    break;
                case 100:
                    this.effectAngle = 0;
                    break;
                default:
                    break;
            }

            this.effectActive = true;
        } else {
            this.effectActive = false;
        }

        // Music resumes only when the caller asks for it and music is enabled in GameState.
        if (resumeMusic && GameState.musicEnabled) {
            this.resumeSound();
        }

        GameState.clearKeys();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Stops playback and closes the Player before dropping the SoundPlayer, so a later startSound
     * builds a new one.
     */
    public final void closeSound() {
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            if (this.soundPlayer.player != null) {
                this.soundPlayer.player.close();
                this.soundPlayer.player = null;
            }

            this.soundPlayer = null;
        }

    }

    /**
     * Builds a SoundPlayer for path only when none exists; while one is held, later calls with a
     * different path keep the old one.
     */
    public final void startSound(int id, String path, int option) {
        if (this.soundPlayer == null) {
            this.soundPlayer = new SoundPlayer(path, -1, 0);
        }

    }

    /**
     * Restarts playback only when the Player is in the PREFETCHED state; MIDP's Player.start
     * throws MediaException on failure, and that exception is logged.
     */
    public final void resumeSound() {
        if (this.soundPlayer != null) {
            if (this.soundPlayer.player != null && this.soundPlayer.player.getState() == javax.microedition.media.Player.PREFETCHED) {
                try {
                    this.soundPlayer.player.start();
                } catch (MediaException e) {
                    ErrorLogger.log(e);
                }
            }

        }
    }

    public final void pauseSound() {
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
        }

    }

    /**
     * Builds a grid of screenWidth / 24 by screenHeight / 24 cells, each starting at its own grid
     * position with a random velocity of nextInt() % 10 - 5 on each axis.
     */
    private void initTiles() {
        this.tiles = new Cell[GameState.screenWidth / this.tileSize][GameState.screenHeight / this.tileSize];

        for (int col = 0; col < this.tiles.length; ++col) {
            for (int row = 0; row < this.tiles[col].length; ++row) {
                this.tiles[col][row] = new Cell();
                this.tiles[col][row].x = this.tileSize * col;
                this.tiles[col][row].y = this.tileSize * row;
                this.tiles[col][row].dx = GameUtil.nextInt() % 10 - 5;
                this.tiles[col][row].dy = GameUtil.nextInt() % 10 - 5;
            }
        }

        // snapshot of the current screen, split into falling pieces
        this.tileImage = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        this.paint(this.tileImage.getGraphics());
    }

    /**
     * Ends the credits and releases their sprite; it is called both when the text has scrolled
     * away and when cancel is pressed.
     */
    private void stopCredits() {
        GameState.creditsShowing = false;
        if (this.creditsSprite != null) {
            this.creditsSprite.release();
            this.creditsSprite = null;
        }

    }

    public static void setCameraX(int x, int y, int width, int height) {
        cameraX = width;
    }

    /**
     * Draws the current page. charIndex counts the characters in all lines before lineIndex, so
     * colour marks can be given as positions in the whole text. Drawing stops after charsShown
     * characters.
     */
    private void drawTypedText(Graphics g, int x, int y) {
        ++charsShown;
        g.setColor(0);
        int drawX = x;
        int drawY = y;
        int lineHeight = g.getFont().getHeight();
        int charIndex = 0;
        int drawn = 0;

        for (int line = 0; line < this.lineIndex; ++line) {
            charIndex += GameState.textLines[line].length();
        }

        // Finds the colour that is active at the page start. With marks {0, 5} and a page starting
        // at position 3, the first mark above 3 is at index 1, so markColors[0] is used. This
        // needs colorMarks[0] to be no greater than the start position.
        if (charIndex <= GameState.colorMarks[GameState.colorMarks.length - 1]) {
            for (int mark = 0; mark < GameState.colorMarks.length; ++mark) {
                if (charIndex < GameState.colorMarks[mark]) {
                    g.setColor(GameState.markColors[mark - 1]);
                    break;
                }
            }
        } else {
            g.setColor(GameState.markColors[GameState.colorMarks.length - 1]);
        }

        // Each character whose position equals a mark switches to that mark's colour. In the
        // example above, the colour changes when position 5 is reached, two characters into the
        // page.
        for (int line = this.lineIndex; line < GameState.textLines.length && line < this.lineIndex + maxLines; ++line) {
            for (int pos = 0; pos < GameState.textLines[line].length(); ++pos) {
                for (int mark = 0; mark < GameState.colorMarks.length; ++mark) {
                    if (charIndex == GameState.colorMarks[mark]) {
                        g.setColor(GameState.markColors[mark]);
                        break;
                    }
                }

                char ch = GameState.textLines[line].charAt(pos);
                g.drawChar(ch, drawX, drawY, 20);
                drawX += g.getFont().charWidth(ch);
                ++charIndex;
                ++drawn;
                if (drawn == charsShown) {
                    return;
                }
            }

            drawX = x;
            drawY += lineHeight;
        }

    }

    /**
     * One logic step per frame. A running MiniGame blocks everything else until it has a result.
     * Otherwise nothing happens in the background or while loading, an open overlay takes the
     * input and clears the keys, and checkMessages then updates the current screen.
     */
    public final void updateState() {
        if (this.miniGameType != 0) {
            // A result of -1 means the MiniGame is still running. Results 0, 1, 3 and 4 are
            // handled in one group and results 2 and 5 in the other. Every branch that does not
            // return goes to the main menu at the end.
            switch (MiniGame.result) {
                case -1:
                    return;
                case 0:
                case 1:
                case 3:
                case 4:
                    // In this group, type 1 clears featureUnlocked and returns to the battle
                    // screen or loads Map_07, depending on returnMode; type 6 returns to battle;
                    // type 7 with a dead player goes to the title screen, releasing the old screen
                    // and running init. Type 4 only clears autoArchive.
                    switch (this.miniGameType) {
                        case 1:
                            GameState.featureUnlocked = false;
                            if (GameState.returnMode == 0) {
                                this.setGameState(this.battleScreen, -1, false, false, false);
                            } else if (GameState.returnMode == 1) {
                                GameUtil.loadMap(this, "Map_07", 48, 112);
                            }

                            inMiniGame = false;
                            this.miniGameType = 0;
                            this.miniGame = null;
                            return;
                        case 6:
                            this.setGameState(this.battleScreen, -1, false, false, false);
                            inMiniGame = false;
                            this.miniGameType = 0;
                            this.miniGame = null;
                            return;
                        case 7:
                            if (GameState.player.dead) {
                                this.battleScreen.state = 0;
                                this.setGameState(this.titleScreen, -1, true, true, false);
                                inMiniGame = false;
                                this.miniGameType = 0;
                                this.miniGame = null;
                                return;
                            }
                            break;
                        case 4:
                            this.mainMenu.autoArchive = false;
                        default:
                            break;
                    }
                    break;
                // Each reward adds gold and then caps it at 9999999, so a sum that goes over the
                // cap is stored as the cap. Most branches then save with saveData before showing a
                // dialog.
                case 2:
                case 5:
                    switch (this.miniGameType) {
                        case 1:
                            GameState.featureUnlocked = true;
                            if ((GameState.gold += 20000) >= 9999999) {
                                GameState.gold = 9999999;
                            }

                            GameUtil.saveData(this, 0);
                            GameState.save();
                            DialogManager.show("\u0110\u00e3 m\u1edf ra to\u00e0n b\u1ed9 c\u00e1c ch\u01b0\u01a1ng", true);
                            this.setGameState(this.battleScreen, -1, false, false, false);
                            inMiniGame = false;
                            this.miniGameType = 0;
                            this.miniGame = null;
                            return;
                        // Doubles the player level and caps it at 9999; for example, 60 becomes
                        // 120 and 6000 becomes 9999. Stats are recalculated before the save.
                        case 2: {
                            int doubled = GameState.player.level << 1;
                            if (doubled >= 9999) {
                                doubled = 9999;
                            }

                            GameState.player.level = doubled;
                            GameState.player.recalculate();
                            GameState.player.refreshStats();
                            if ((GameState.gold += 20000) >= 9999999) {
                                GameState.gold = 9999999;
                            }

                            GameUtil.saveData(this, 0);
                            DialogManager.show("C\u1ea5p b\u1eadc x2 , v\u00e0 nh\u1eadn \u0111\u01b0\u1ee3c 2 v\u1ea1n th\u1ee7y h\u1ed3n .", true);
                            break;
                        }
                        // Types 3 and 4 pay a smaller amount (50000 or 20000) when autoArchive is
                        // set, and then set missionStep to 3; otherwise both pay 90000 and show a
                        // dialog.
                        case 3:
                            if (this.mainMenu.autoArchive) {
                                if ((GameState.gold += 50000) >= 9999999) {
                                    GameState.gold = 9999999;
                                }

                                this.mainMenu.autoArchive = false;
                                this.mainMenu.missionStep = 3;
                                GameUtil.saveData(this, 0);
                                break;
                            }

                            if ((GameState.gold += 90000) >= 9999999) {
                                GameState.gold = 9999999;
                            }

                            GameUtil.saveData(this, 0);
                            DialogManager.show("Nh\u1eadn \u0111\u01b0\u1ee3c 9 v\u1ea1n th\u1ee7y h\u1ed3n", true);
                            break;
                        case 4:
                            if (this.mainMenu.autoArchive) {
                                if ((GameState.gold += 20000) >= 9999999) {
                                    GameState.gold = 9999999;
                                }

                                this.mainMenu.autoArchive = false;
                                this.mainMenu.missionStep = 3;
                                GameUtil.saveData(this, 0);
                                break;
                            }

                            if ((GameState.gold += 90000) >= 9999999) {
                                GameState.gold = 9999999;
                            }

                            GameUtil.saveData(this, 0);
                            DialogManager.show("Nh\u1eadn \u0111\u01b0\u1ee3c 9 v\u1ea1n th\u1ee7y h\u1ed3n", true);
                            break;
                        case 5:
                            GameState.expBoostBought = true;
                            if ((GameState.gold += 20000) >= 9999999) {
                                GameState.gold = 9999999;
                            }

                            GameUtil.saveData(this, 0);
                            GameState.save();
                            DialogManager.show("T\u0103ng c\u1ea5p kinh nghi\u1ec7m \u0111\u00e3 m\u1edf ra, th\u01b0\u1edfng cho 2 v\u1ea1n th\u1ee7y h\u1ed3n nh\u00e9 !", true);
                            this.mainMenu.expBought = true;
                            break;
                        // Equips the offered weapon. Any weapon already in slot 0 has its stats
                        // removed and its count set back to 1; the new item 36 + weaponIndex is
                        // equipped, its stats added and its count set to 0. Item ids 56, 57, 68
                        // and 19 also set one entry of specialWeapons each.
                        case 6: {
                            GameCharacter npc = this.battleScreen.map.sprites.findById(GameState.offerItemId);
                            GameCharacter monster = npc;
                            npc.active = false;
                            GameState.weaponIndex = GameState.offerWeapon;
                            GameState.weaponLevel = 1;
                            GameState.updateWeapon();
                            GameState.player.refreshEquipment();
                            if (Inventory.equipped[0] != -1) {
                                MainMenu.removeStats(Inventory.equipped[0] - 14);
                                Inventory.counts[Inventory.equipped[0]] = 1;
                            }

                            Inventory.equipped[0] = 36 + GameState.weaponIndex;
                            MainMenu.addStats(Inventory.equipped[0] - 14);
                            Inventory.counts[36 + GameState.weaponIndex] = 0;
                            if (GameState.offerItemId == 56) {
                                GameState.specialWeapons[0] = true;
                            } else if (GameState.offerItemId == 57) {
                                GameState.specialWeapons[1] = true;
                            } else if (GameState.offerItemId == 68) {
                                GameState.specialWeapons[2] = true;
                            } else if (GameState.offerItemId == 19) {
                                GameState.specialWeapons[3] = true;
                            }

                            if ((GameState.gold += 20000) >= 9999999) {
                                GameState.gold = 9999999;
                            }

                            GameUtil.saveData(this, 0);
                            GameState.save();
                            this.setGameState(this.battleScreen, -1, false, false, false);
                            inMiniGame = false;
                            this.miniGameType = 0;
                            this.miniGame = null;
                            return;
                        }
                        // Revives a dead player where they stand with full HP and MP, marks
                        // reviveUsed, resets the battle state and returns to the battle screen;
                        // with a living player it falls through to the main menu.
                        case 7:
                            if (GameState.player.dead) {
                                if (GameState.gold >= 9999999) {
                                    GameState.gold = 9999999;
                                }

                                GameState.reviveUsed = true;
                                GameState.player.dead = false;
                                GameState.player.setAction((byte) 67);
                                GameState.player.hp[0] = GameState.player.getMaxHp();
                                GameState.player.mp[0] = GameState.player.getMaxMp();
                                GameUtil.saveData(this, 0);
                                DialogManager.show("H\u1ed3i sinh t\u1ea1i ch\u1ed7", true);
                                this.battleScreen.state = 0;
                                this.setGameState(this.battleScreen, -1, false, false, false);
                                inMiniGame = false;
                                this.miniGameType = 0;
                                this.miniGame = null;
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            this.setGameState(this.mainMenu, -1, false, false, false);
            inMiniGame = false;
            this.miniGameType = 0;
            this.miniGame = null;
            return;
        }

        if (this.inBackground) {
            return;
        }

        if (loadProgress < loadTarget) {
            return;
        }

        // With no overlay open, the message screen updates unless the shown message is waiting for
        // a key press.
        if (!GameState.dialogShowing && !GameState.choiceShowing && !GameState.listShowing && !GameState.creditsShowing) {
            if (!GameState.messageShowing || !GameState.currentMessage.waitsForKey) {
                this.messageScreen.update();
            }
        } else {
            if (GameState.dialogShowing) {
                if (!GameState.confirmPressed() && !GameState.pointerTapped) {
                    if (GameState.cancelPressed()) {
                        if (this.lineIndex + maxLines >= GameState.textLines.length) {
                            this.lineIndex = 0;
                            GameState.dialogShowing = false;
                        } else {
                            charsShown = 0;
                            this.lineIndex += maxLines;
                            if (Fonts.debug) {
                                System.out.println((new StringBuffer()).append("nextLine maxline=").append(maxLines).append(" start=").append(this.lineIndex).toString());
                            }
                        }
                    }
                } else {
                    // first press reveals the whole page, next press turns it
                    int length = GameState.textLines[this.lineIndex].length();
                    if (GameState.textLines.length > this.lineIndex + 1) {
                        length += GameState.textLines[this.lineIndex + 1].length();
                    }

                    if (charsShown < length) {
                        charsShown = length;
                    } else if (this.lineIndex + maxLines >= GameState.textLines.length) {
                        this.lineIndex = 0;
                        GameState.dialogShowing = false;
                    } else {
                        charsShown = 0;
                        this.lineIndex += maxLines;
                        if (Fonts.debug) {
                            System.out.println((new StringBuffer()).append("nextLine maxline=").append(maxLines).append(" start=").append(this.lineIndex).toString());
                        }
                    }
                }
            } else if (GameState.creditsShowing) {
                // Cancel ends the credits; any update that does not see cancel sets the scroll
                // step to 2.
                if (GameState.cancelPressed()) {
                    this.stopCredits();
                } else {
                    this.scrollStep = 2;
                }
            } else if (GameState.listShowing) {
                // Up and down move listIndex within the item range and shift the highlight frame
                // by the 28 px row spacing; confirm stores the index in the shared variable and
                // resets both UI frames' value at index 7.
                Variable selection = GameUtil.getVariable(TextIds.keys[2]);
                if (GameState.downPressed()) {
                    if (GameState.listIndex < GameState.listItems.length - 1) {
                        ++GameState.listIndex;
                        GameState.uiSprite.frames[1][5] += 28;
                    }

                    GameState.clearKeys();
                } else if (GameState.upPressed()) {
                    if (GameState.listIndex > 0) {
                        --GameState.listIndex;
                        GameState.uiSprite.frames[1][5] -= 28;
                    }

                    GameState.clearKeys();
                } else if (GameState.confirmPressed()) {
                    GameState.listShowing = false;
                    selection.setValue(GameState.listIndex);
                    GameState.uiSprite.frames[0][7] = 0;
                    GameState.uiSprite.frames[1][7] = 0;
                }
            } else if (GameState.choiceShowing) {
                Variable selection = GameUtil.getVariable(TextIds.keys[2]);
                if (GameState.upPressed()) {
                    // Up and down wrap around: with 3 choices, up from 0 gives (0 + 3 - 1) % 3 = 2
                    // and down from 2 gives 0.
                    selection.setValue((selection.getValue() + GameState.choices.length - 1) % GameState.choices.length);
                } else if (GameState.downPressed()) {
                    selection.setValue((selection.getValue() + GameState.choices.length + 1) % GameState.choices.length);
                } else if (GameState.confirmPressed()) {
                    GameState.choiceShowing = false;
                }
            }

            GameState.clearKeys();
        }

        this.checkMessages();
    }

    /**
     * Runs only after loading has finished and while no transition is active. A message that waits
     * for a key consumes a confirm press; otherwise the current screen gets its update.
     */
    public final void checkMessages() {
        if (loadProgress >= 100 && !this.effectActive) {
            if (GameState.messageShowing && GameState.currentMessage.waitsForKey) {
                if (GameState.confirmPressed()) {
                    updateMessages();
                    GameState.clearKeys();
                    return;
                }
            } else if (!this.effectActive) {
                this.currentState.update();
            }
        }
    }

    /**
     * repainter must be set through setRepainter before either repaint method is called.
     * refreshScreen adds serviceRepaints so the paint completes before it returns.
     */
    public final void repaintScreen() {
        this.repainter.redraw();
    }

    public final void setRepainter(Platform repainter) {
        this.repainter = repainter;
    }

    public final void refreshScreen() {
        this.repainter.repaint();
        this.repainter.serviceRepaints();
    }

    /**
     * Sets the flag that makes updateState return early; onResume clears it. Music is paused or
     * resumed only when it is enabled.
     */
    public final void onPause() {
        if (GameState.musicEnabled) {
            this.pauseSound();
        }

        this.inBackground = true;
    }

    public final void onResume() {
        if (GameState.musicEnabled) {
            System.out.println("resume");
            this.resumeSound();
        }

        this.inBackground = false;
    }

    public final void onKeyPressed(int keyCode) {
        super.onKeyPressed(keyCode);
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        if (loadProgress < loadTarget) {
            return;
        }
    }

    public final void onPointerDragged(int x, int y) {
        super.onPointerDragged(x, y);
        if (loadProgress < loadTarget) {
            return;
        }
    }

    public final void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        if (loadProgress < loadTarget) {
            return;
        }
    }

    /**
     * Shows lines[index], wrapped to width, centred at mid-screen with 20 px between lines. It
     * fades in until a channel clamps at 255, holds while fadeWait counts up to 9, fades out until
     * a channel clamps at 0 and then moves dialogIndex on. The colour is set before it changes, so
     * each frame draws with the previous frame's colour.
     */
    public final void drawScrollingText(Graphics g, String[] lines, int index, int y, int x, int width, int height) {
        String[] wrapped = GameUtil.wrapText(GameState.font, lines[index], width);
        g.setColor(this.fadeColor[0], this.fadeColor[1], this.fadeColor[2]);
        int[] color = this.fadeColor;
        int[] delta = this.fadeDelta;
        // fade in, hold, fade out, then advance to the next entry
        if (GameState.fadeState == 0) {
            for (int channel = 0; channel < color.length; ++channel) {
                color[channel] += delta[channel];
                if (color[channel] > 255) {
                    color[channel] = 255;
                    GameState.fadeState = 1;
                }
            }
        } else if (GameState.fadeState == 1) {
            if (++GameState.fadeWait > 8) {
                GameState.fadeWait = 0;
                GameState.fadeState = 2;
            }
        } else if (GameState.fadeState == 2) {
            for (int channel = 0; channel < color.length; ++channel) {
                color[channel] -= delta[channel];
                if (color[channel] < 0) {
                    color[channel] = 0;
                    GameState.fadeState = 0;
                }
            }

            if (GameState.fadeState == 0) {
                ++GameState.dialogIndex;
            }
        }

        for (int line = 0; line < wrapped.length; ++line) {
            g.drawString(wrapped[line], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + line * 20, 17);
        }
    }

    /**
     * Adds the next (x, y) pair from the player's offsetTable row to the view, moves offsetPos on
     * by 2 and counts down offsetSteps. Values are cast to byte, so they wrap into -128 to 127.
     * restoreCameraOffset must follow to undo the translate.
     */
    public static void applyCameraOffset(Graphics g) {
        GameState.offset[0] = (byte) GameState.player.offsetTable[GameState.offsetRow][GameState.offsetPos];
        GameState.offset[1] = (byte) GameState.player.offsetTable[GameState.offsetRow][GameState.offsetPos + 1];
        GameState.viewX += GameState.offset[0];
        GameState.viewY += GameState.offset[1];
        --GameState.offsetSteps;
        GameState.offsetPos += 2;
        g.translate(GameState.viewX, GameState.viewY);
    }

    public static void restoreCameraOffset(Graphics g) {
        g.translate(-GameState.viewX, -GameState.viewY);
    }

    /**
     * Records the type so updateState starts polling, then shows a MiniGame built for type - 1 on
     * the MIDlet's display in place of the game canvas.
     */
    public final void enterMiniGame(int type) {
        this.miniGameType = type;
        inMiniGame = true;
        this.miniGame = new MiniGame(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type - 1);
        this.miniGame.start();
        MainLet.instance.display.setCurrent(this.miniGame);
    }

}
